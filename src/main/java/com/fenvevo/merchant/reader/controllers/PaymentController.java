/*
 * Turns payment steps published on the event bus into RPC actions posted to the card-reader
 * backend. Each subscriber method is invoked on the main thread; it builds one rpcAction from its
 * event and passes it to sendPaymentAction. sendPaymentAction picks the backend API from the
 * selected reader, sets the action's URLs, and posts it with the response handler the event
 * carries. The chosen API is kept in mApi and is visible through getDefaultApi.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.events.DeviceInfoEvent;
import com.fenvevo.merchant.reader.events.PaymentEvent;
import com.fenvevo.merchant.reader.events.SendAppSelectionEvent;
import com.fenvevo.merchant.reader.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.reader.events.SendReaderResponseEvent;
import com.fenvevo.merchant.reader.events.SendSignatureEvent;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.EmvCancelReason;
import com.fenvevo.merchant.reader.helpers.MergedCheckoutFeatureFlag;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionAppSelection;
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionCancelPayment;
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionReaderResponses;
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionSendSignature;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionStart;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Params;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Singleton
public class PaymentController {

    private final ReaderConfigurationModel mReaderConfigurationModel;
    private final CardReaderHelper mCardReaderHelper;
    private final rpcReaderManager mRpcReaderManager;
    private final NetworkUtils mNetworkUtils;
    private final ReaderPreferencesManager mReaderPrefsManager;
    private final MergedCheckoutFeatureFlag mMergedCheckoutFeatureFlag;
    /**
     * Starts as TXGW, but every sendPaymentAction overwrites it with the API for the current
     * reader type.
     */
    private Directive.Api mApi;

    @Inject
    public PaymentController(ReaderConfigurationModel readerConfigurationModel,
                             CardReaderHelper cardReaderHelper,
                             rpcReaderManager rpcReaderManager,
                             NetworkUtils networkUtils,
                             ReaderPreferencesManager readerPrefsManager,
                             MergedCheckoutFeatureFlag mergedCheckoutFeatureFlag,
                             EventBusWrapper eventBusWrapper) {
        mReaderConfigurationModel = readerConfigurationModel;
        mCardReaderHelper = cardReaderHelper;
        mApi = Directive.Api.TXGW;
        mRpcReaderManager = rpcReaderManager;
        mNetworkUtils = networkUtils;
        mReaderPrefsManager = readerPrefsManager;
        mMergedCheckoutFeatureFlag = mergedCheckoutFeatureFlag;
        // The bus subscription starts at construction, so events can reach this singleton as soon
        // as it is built.
        eventBusWrapper.register(this);
    }

    /**
     * Responses come back to the handler carried by the event, not to this class.
     */
    private void sendPaymentAction(rpcAction rpcAction, PaymentEvent event) {
        RpcEventProgressHelper.RpcEventHandler responseHandler = event.getHandler();
        // The reader type is checked on every send, so switching readers mid-session changes the
        // API for the next action.
        if (mCardReaderHelper.isStoneReaderSelected(mReaderConfigurationModel)) {
            mApi = Directive.Api.TXGW_STONE_PAYMENT;
        } else {
            mApi = Directive.Api.TXGW_PINPLUS_READER;
        }
        mNetworkUtils.setUrlsForRpcAction(rpcAction, mApi, null);

        // Every payment action is posted as a chip transaction.
        boolean isChip = true;
        mRpcReaderManager.postAction(rpcAction, isChip, null, responseHandler);
    }

    /**
     * Returns the API used by the last send, or TXGW (or the value last set) if nothing has been
     * sent yet.
     */
    public Directive.Api getDefaultApi() {
        return mApi;
    }

    /**
     * A value set here lasts only until the next payment action, which overwrites it.
     */
    public void setDefaultApi(Directive.Api mApi) {
        this.mApi = mApi;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendAppSelection(SendAppSelectionEvent event) {
        String transactionId = event.getTransactionId();
        Map<String, Object> readerParams = event.getReaderParams();
        rpcAction aAction = new rpcActionAppSelection(transactionId, readerParams);
        sendPaymentAction(aAction, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCancel(SendCancelPaymentEvent event) {
        String transactionId = event.getTransactionId();
        EmvCancelReason emvCancelReason = event.getReason();
        List<ReaderResponse> readerResponses = event.getReaderResponses();
        rpcAction aAction = new rpcActionCancelPayment(transactionId, emvCancelReason, readerResponses);
        sendPaymentAction(aAction, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendDeviceInfo(DeviceInfoEvent event) {
        ReaderResponse readerResponse = event.getReaderResponse();
        CheckoutResponseData checkoutData = event.getCheckoutData();
        // With the merged-checkout flag on, the start action carries device info instead of
        // checkout data.
        rpcAction aAction = mMergedCheckoutFeatureFlag.isEnabled()
                ? new rpcActionStart(readerResponse, event.getCardReaderDeviceInfo())
                : new rpcActionStart(checkoutData, readerResponse);
        sendPaymentAction(aAction, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendReaderResponse(SendReaderResponseEvent event) {
        String transactionId = event.getTransactionId();
        List<ReaderResponse> readerResponses = event.getReaderResponses();
        Integer processingResult = event.getProcessingResult();
        rpcAction aAction;
        // If both are present, the reader responses win and the processing result is ignored.
        if (readerResponses != null) {
            aAction = new rpcActionReaderResponses(transactionId, readerResponses, event.getCardReaderDeviceInfo());
        } else if (processingResult != null) {
            aAction = new rpcActionReaderResponses(transactionId, processingResult);
        } else {
            // Throws on the main thread as the subscriber runs, and nothing is posted.
            throw new IllegalStateException("Invalid SendReaderResponse event: responses list or processing result required!");
        }
        sendPaymentAction(aAction, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSignature(SendSignatureEvent event) {
        String transactionId = event.getTransactionId();
        // The signature param must be a JSONObject; any other value type throws
        // ClassCastException, and a missing key gives null.
        JSONObject signature = (JSONObject) event.getParams().get(Params.Key.SIGNATURE);
        rpcAction aAction = new rpcActionSendSignature(transactionId, signature);
        sendPaymentAction(aAction, event);
    }

}
