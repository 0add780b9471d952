/*
 * Turns payment-flow events from the event bus into reader network calls or receipt requests. The
 * constructor registers the instance with the bus, and each subscriber runs on the main thread.
 * The status, checkout and manual-entry handlers each build an rpcAction, and all three send it
 * through sendRpcRequest. That method points the action at the directive's API and endpoint when
 * the event carries a directive, then posts it to the reader manager with the event's handler.
 * Checkout uses the API chosen through setApi when the event has no directive of its own.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.events.DynamicCheckoutEvent;
import com.fenvevo.merchant.reader.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.reader.events.SendGetTransactionStatusRequestForCardReader;
import com.fenvevo.merchant.reader.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.reader.events.SendRequestReceiptForCardReaderEvent;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionGetTransactionStatus;
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionManualEntryCheckout;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Params;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.receipts.core.ReceiptsService;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Singleton
public class CardReaderPaymentFlowController {
    private final rpcReaderManager mRpcReaderManager;
    private final PaymentController mPaymentController;
    private final Provider<ReceiptsService> mReceiptsServiceLazy;
    private final NetworkUtils mNetworkUtils;
    private final EventBusWrapper mEventBusWrapper;

    /**
     * Read only when a checkout event arrives without a directive. It is null until setApi runs,
     * and after that it holds only TRIANGLE or TXGW.
     */
    private Directive.Api mApi;

    @Inject
    public CardReaderPaymentFlowController(PaymentController paymentController,
                                    Provider<ReceiptsService> receiptsServiceLazy,
                                    rpcReaderManager rpcManager,
                                    NetworkUtils networkUtils,
                                    EventBusWrapper eventBusWrapper) {
        mPaymentController = paymentController;
        mReceiptsServiceLazy = receiptsServiceLazy;
        mRpcReaderManager = rpcManager;
        mNetworkUtils = networkUtils;
        mEventBusWrapper = eventBusWrapper;
        mEventBusWrapper.register(this);
    }

    /**
     * Returns the value for key as a String, or null when params is null or lacks the key, so
     * optional customer fields can be passed on without checks.
     */
    private String prepareParamsWithKey(Params params, Params.Key key) {
        if (params != null && params.hasKey(key)) {
            return (String) params.get(key);
        } else {
            return null;
        }
    }

    /**
     * The event's handler travels with the posted action, so progress and results go back to
     * whoever raised the event.
     */
    private void sendRpcRequest(rpcAction action, DynamicCheckoutEvent event) {
        Directive directive = event.getDirective();
        RpcEventProgressHelper.RpcEventHandler handler = event.getHandler();

        // With no directive, the action keeps whatever URLs it already has. Status and checkout
        // events always get a directive beforehand, while manual entry passes through with
        // whatever the event carries.
        if (directive != null) {
            mNetworkUtils.setUrlsForRpcAction(action,
                    directive.getApi(),
                    directive.getEndpoint()
            );
        }

        mRpcReaderManager.postAction(action, true, null, handler);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTransactionStatus(SendGetTransactionStatusRequestForCardReader event) {
        // The transaction id comes from the shared OrderModel instance, so it reflects whatever
        // order is current when the event is handled.
        OrderModel orderModel = OrderModel.Instance();
        String clientUniqueTransactionId = orderModel.getClientUniqueTransactionId();

        // A directive supplied by the caller wins. Otherwise the request is fixed to the TRIANGLE
        // status call, whatever mApi holds.
        if (event.getDirective() == null) {
            Directive directive = Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.GET_TRANSACTION_STATUS);
            event.setDirective(directive);
        }

        sendRpcRequest(
                new rpcActionGetTransactionStatus(clientUniqueTransactionId),
                event
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCheckoutRequest(SendCheckoutRequestEvent event) {
        OrderModel orderModel = OrderModel.Instance();
        Params params = event.getParams();
        String customerPhone = prepareParamsWithKey(params, Params.Key.CUSTOMER_MOBILE_PHONE);

        // The payment type and signature are written into the shared OrderModel before the
        // checkout action is built from that model.
        if (params != null) {
            if (params.hasKey(Params.Key.PAYMENT_TYPE)) {
                // The cast requires a Double, and intValue truncates, so a stored 3.0 becomes
                // payment type 3.
                orderModel.setPaymentType(((Double)params.get(Params.Key.PAYMENT_TYPE)).intValue());
            }

            if (params.hasKey(Params.Key.SIGNATURE)) {
                orderModel.setSignature((JSONObject)params.get(Params.Key.SIGNATURE));
            }
        }

        if (event.getDirective() == null) {
            event.setDirective(Directive.createForApiCall(mApi, Directive.Method.CHECKOUT));
        }

        rpcAction action;

        // With device info, the customer phone is not handed to the action on its own, though it
        // still sits in params.
        if (event.hasDeviceInfo()) {
            action = new rpcActionCheckout(event.getDeviceInfo(), params, orderModel, mPaymentController.getDefaultApi());
        } else {
            action = new rpcActionCheckout(params, orderModel, customerPhone, mPaymentController.getDefaultApi());
        }

        sendRpcRequest(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendManualEntryRequest(SendManualEntryRequestEvent event) {
        rpcAction manualAction = new rpcActionManualEntryCheckout(
                event.getEncryptedPan(), event.getCheckoutResponseData()
        );

        sendRpcRequest(manualAction, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendReceiptRequest(SendRequestReceiptForCardReaderEvent event) {
        Params params = event.getParams();
        String customerPhone = prepareParamsWithKey(params, Params.Key.CUSTOMER_MOBILE_PHONE);
        String customerEmailAddress = prepareParamsWithKey(params, Params.Key.CUSTOMER_EMAIL_ADDRESS);
        // Unlike the phone and email, this reads params directly without the null and key checks
        // of prepareParamsWithKey.
        String transactionCode = (String) event.getParams().get(Params.Key.TRANSACTION_CODE);

        mReceiptsServiceLazy.get().requestReceipt(transactionCode, customerEmailAddress, customerPhone, event.getHandler());
    }

    public void setApi(Directive.Api api) {
        // Any value other than TRIANGLE, null included, maps to TXGW. For example, passing TXGW or
        // null yields TXGW, and TRIANGLE yields TRIANGLE.
        mApi = api != Directive.Api.TRIANGLE ? Directive.Api.TXGW : Directive.Api.TRIANGLE;
    }
}
