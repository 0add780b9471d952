/*
 * Runs one EMV card payment as a loop between the card reader and the payment server, driven by
 * event-bus messages. startNewTransaction resets the controller, builds a fresh state-machine
 * context, registers on the bus and starts checkout. Server replies reach
 * ServerResponseHandler.onSuccess, which hands reader commands or tagged unprotected commands to
 * the reader. Reader replies come back through the @Subscribe handlers and go to the server as
 * SendReaderResponseEvent. The state-machine state name decides which events are acted on.
 * Pausing, resuming and cancelling share one pending-request slot, mEventToResume, which only
 * sendRequestToServer posts.
 */
package com.fenvevo.merchant.reader.controllers;

import android.app.Dialog;
import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.UpdateAppEvent;
import com.fenvevo.merchant.reader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.reader.events.CardStatusResultEvent;
import com.fenvevo.merchant.reader.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.reader.events.CompleteTransactionEvent;
import com.fenvevo.merchant.reader.events.DeviceInfoEvent;
import com.fenvevo.merchant.reader.events.DisplayedTextPleaseWaitResultEvent;
import com.fenvevo.merchant.reader.events.EmvUserActionEvent;
import com.fenvevo.merchant.reader.events.PaymentEvent;
import com.fenvevo.merchant.reader.events.ProtectedModeEnteredEvent;
import com.fenvevo.merchant.reader.events.ScreenErrorEvent;
import com.fenvevo.merchant.reader.events.SendAppSelectionEvent;
import com.fenvevo.merchant.reader.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.reader.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.reader.events.SendReaderResponseEvent;
import com.fenvevo.merchant.reader.events.SendSignatureEvent;
import com.fenvevo.merchant.reader.events.UnsolicitedMessageScreenEvent;
import com.fenvevo.merchant.reader.events.UpdateReadCardUiEvent;
import com.fenvevo.merchant.reader.events.WaitForCardResultEvent;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.EmvCancelReason;
import com.fenvevo.merchant.reader.helpers.MergedCheckoutFeatureFlag;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.helpers.TransactionHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.models.TransactionStatus;
import com.fenvevo.merchant.reader.network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.CardReaderError;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;
import com.fenvevo.reader.core.pinplus.model.PinPlusUnsolicitedMessage;
import com.fenvevo.reader.core.pinplus.model.UnprotectedCommand;
import com.fenvevo.reader.core.pinplus.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scoped as a singleton by the injector, so the fields carry over from one transaction to the
 * next; startNewTransaction reinitialises the per-transaction ones before anything else runs.
 */
@Singleton
public class EmvCardReaderController {

    /**
     * Created anew by initStateMachine for every transaction. All the is...State helpers
     * dereference it, so startNewTransaction must have run before any bus handler or public cancel
     * method is used.
     */
    public EmvCardReaderControllerContext mFsm;

    /**
     * These are matched with String.contains against the current state name, so any state whose
     * name includes the text counts as that state.
     */
    private static final String STATE_EXIT = "Exit";
    private static final String STATE_IN_PROTECTED_MODE = "InProtectedMode";
    private static final String STATE_READER_PLUGGED_IN = "ReaderPluggedIn";
    private static final String STATE_WAIT_FOR_READER_RESPONSE = "WaitForReaderResponse";
    private static final String STATE_WAIT_FOR_SERVER_RESPONSE = "WaitForServerResponse";
    /**
     * Compared with the server's result action; a match means the reader session is treated as
     * finished and the transaction is completed.
     */
    private static final String ACTION_STOP_ACTION = "stop";

    private final ReaderConfigurationModel mReaderConfigurationModel;
    private final ReaderPreferencesManager mReaderPreferencesManager;
    private final PaymentController mPaymentController;
    private final ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler;
    private final CardReaderHelper mCardReaderHelper;
    private final rpcReaderManager mRpcReaderManager;
    private final MergedCheckoutFeatureFlag mMergedCheckoutFeatureFlag;
    private final EventBusWrapper mEventBusWrapper;
    private ReaderCoreManager mReaderCoreManager;
    /**
     * Set only by TxCheckoutResponseHandler.onSuccess and read by sendDeviceInfo;
     * startNewTransaction does not clear it.
     */
    public CheckoutResponseData mCheckoutResponseData;
    private boolean mRegisteredWithBus = false;
    /**
     * True from initStateMachine until resetState; hasEmvMessage and the lost-connection check in
     * onSuccess read it.
     */
    private boolean mTransactionRunning;
    /**
     * Set when the server sends a stop action, so that the reader's next reply stops the state
     * machine and tears down instead of being forwarded to the server.
     */
    private boolean mIgnoreNextResponseFromReader;
    /**
     * Single slot for the request to post next; sendRequestToServer posts and clears it, and a
     * queued SendCancelPaymentEvent is never replaced by a non-cancel request while paused.
     */
    private PaymentEvent mEventToResume;
    /**
     * While true, sendRequestToServer only stores the request; resumeTransaction and
     * cancelTransactionByUser clear it.
     */
    private boolean mTransactionPaused;
    /**
     * Message texts supplied per transaction and looked up by the last message key the server
     * sent.
     */
    private Map<String, String> mTransactionMessageMap;
    /**
     * Last message key from the server; sendUpdateUiEvent compares against it so repeated keys
     * post no UI event.
     */
    private String mCurrentMessageId;
    private CardReaderDevice mDevice;
    /**
     * A failed device-info call is held here and reported by onReaderResponse on the reader's next
     * reply rather than at once.
     */
    private rpcEvent mDeviceInfoErrorEvent;
    /**
     * This and mWaitForCardResponse are kept so that, after protected mode is entered, all three
     * reader replies can be sent to the server together.
     */
    private ReaderResponse mCardStatusResponse;
    private ReaderResponse mWaitForCardResponse;
    /**
     * Derived from the cancel reason in sendRequestToServer and reported when the server answers
     * with a stop action; null means no cancel was sent.
     */
    private TransactionStatus mTransactionCancellationStatus;
    /**
     * Set for reader errors other than a cable disconnect; onSuccess then ignores reader actions
     * from late server replies.
     */
    private boolean mIsConnectionWithReaderLost;
    /**
     * Set when a card-status or init-transaction command is issued, cleared on the next reader
     * reply or by resetState.
     */
    private boolean mIsPinPlusWaitingForCard;
    /**
     * Screen mapping for unsolicited reader notifications, replaced only when a server reply
     * carries a non-null list.
     */
    private List<Screen> mUnsolicitedMessageScreens;

    @Inject
    public EmvCardReaderController(
            PaymentController paymentController,
            ReaderConfigurationModel readerConfigurationModel,
            ReaderPreferencesManager readerPreferencesManager,
            ReaderQualityIndicatorEventHandler readerQualityIndicatorEventHandler,
            CardReaderHelper cardReaderHelper,
            rpcReaderManager rpcReaderManager,
            MergedCheckoutFeatureFlag mergedCheckoutFeatureFlag,
            EventBusWrapper eventBus) {
        mPaymentController = paymentController;
        mReaderConfigurationModel = readerConfigurationModel;
        mReaderPreferencesManager = readerPreferencesManager;
        mReaderQualityIndicatorEventHandler = readerQualityIndicatorEventHandler;
        mCardReaderHelper = cardReaderHelper;
        mRpcReaderManager = rpcReaderManager;
        mMergedCheckoutFeatureFlag = mergedCheckoutFeatureFlag;
        mEventBusWrapper = eventBus;
    }

    /**
     * Decides whether completing the transaction may also end the reader session and unregister
     * from the bus. It refuses while the reader is still working, since its reply must still
     * arrive and be dropped.
     */
    private boolean canCleanUpOnCompletionEvent(rpcEvent event) {
        if (isWaitingForReaderResponse()) {
            // we cannot stop the reader or unregister from the events while the reader is still busy
            return false;
        }
        if (event instanceof rpcEventEmvServerResponse) {
            // clean up only if the server sent no further commands for the reader
            rpcEventEmvServerResponse serverResponse = (rpcEventEmvServerResponse) event;
            // Example: a reply with no reader requests and no unprotected commands returns true; a
            // reply with one reader request returns false, and the caller only does a soft reset.
            return serverResponse.getReaderRequests().isEmpty() &&
                    serverResponse.getReaderUnprotectedCommands().isEmpty();
        }

        return true;
    }

    /**
     * Moves the state machine to waiting-for-reader before asking the PinPlus reader for card
     * status. The result arrives as CardStatusResultEvent and is handled by
     * handleCardStatusResult.
     */
    private void cardDetection(PinPlusReaderDevice pinPlusReaderDevice) {
        Log.dAndCrashTracker("cardDetection() called with: pinPlusReaderDevice = [" + pinPlusReaderDevice + "]");
        mFsm.SendResponseToReader();
        pinPlusReaderDevice.cardStatus();
        mIsPinPlusWaitingForCard = true;
    }

    /**
     * With the merged-checkout flag the separate checkout call is skipped and device info is sent
     * directly. Otherwise checkout goes first and TxCheckoutResponseHandler sends device info on
     * success.
     */
    private void doTxCheckout() {
        if (mMergedCheckoutFeatureFlag.isEnabled()) {
            sendDeviceInfo();
        } else {
            mEventBusWrapper.postEvent(new SendCheckoutRequestEvent(Directive.SEND_TXGW_CHECKOUT,
                    mDevice.getDeviceInfo(), new TxCheckoutResponseHandler()));
        }
    }

    /**
     * The order of checks matters: a paused transaction is cancelled before anything else is
     * looked at. An exit state or protected mode comes next, then a cable disconnect. Any other
     * error cancels as the reader not responding.
     */
    private void handleCardReaderError(CardReaderErrorEvent readerErrorEvent) {
        Log.e("Reader error received: " + readerErrorEvent.getReaderError());
        String connectionType = mReaderPreferencesManager.getConnectionType();
        // Finished before any branch, so the quality record is sent for every reader error.
        mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#checkout#"
                + OrderModel.Instance().getClientUniqueTransactionId());

        // A paused transaction is cancelled with the app-in-background reason, and the reader's
        // replies are attached to the cancel request.
        if (mTransactionPaused) {
            mFsm.UnPlug();
            forceCancelTransaction(EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND,
                    readerErrorEvent.getReaderResponses());
            return;
        }

        // Stops the state machine but does not return, so the checks below still run.
        if (mIgnoreNextResponseFromReader) {
            mFsm.HandleStop();
        }

        if (isInExitEmvState()) {
            // ignore reader errors if FSM finished
            mReaderCoreManager.handleEndOfSession();
            return;
        }
        // Errors in protected mode bypass the server cancel and complete at once with
        // READER_ERROR, which also ends the session and unregisters.
        if (isInProtectedModeState()) {
            mFsm.HandleError();
            // stop transaction if we got an error in protected mode
            // and send completion event
            sendCompleteTransactionEvent(TransactionStatus.READER_ERROR);
            return;
        }

        // For a cable connection, a transport disconnect is treated as an unplugged reader.
        // cancelTransactionByUser then posts a READER_NOT_DETECTED completion and sends the
        // cancel.
        if (readerErrorEvent.getReaderError() == CardReaderError.TRANSPORT_DISCONNECTED &&
                connectionType != null &&
                connectionType.equals(ConnectionMode.CABLE.name())) {
            mFsm.UnPlug();
            cancelTransactionByUser(EmvCancelReason.READER_UNPLUGGED);
            return;
        }

        // Every other error marks the connection as lost, so late server replies cannot drive the
        // reader, and forces a cancel that carries the reader's replies.
        mFsm.UnPlug();
        mIsConnectionWithReaderLost = true;
        forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND,
                readerErrorEvent.getReaderResponses());
    }

    private void handleCardStatusResult(ReaderResponse readerResponse) {

        new StringBuilder().append("onCardStatusResult(): ").append(readerResponse.getBase64String());
        // Stored so handleWaitForCardResult can tell whether a card was already present, and so
        // the reply goes to the server after protected mode.
        mCardStatusResponse = readerResponse;

        PinPlusReaderDevice pinPlusReaderDevice =
                (PinPlusReaderDevice) mDevice;

        // When no card is present the reader is asked to show an insert-card prompt. The prompt's
        // callbacks do nothing that affects control flow.
        if (!Utils.cardDetected(readerResponse.getBytes(), false)) {
            pinPlusReaderDevice.displayTextInsertCard(new OnReaderResponse() {
                @Override
                public void onError(CardReaderError readerError) {
                    new StringBuilder().append("Card not detected - onError() called with: readerError = [").append(readerError).append("]");
                }

                @Override
                public void onResult(byte[] result) {
                    new StringBuilder().append("Card not detected - onResult() called with: result = [").append(result).append("]");
                }
            });
        }

        // Issued whether or not a card was detected; its result comes back as
        // WaitForCardResultEvent.
        pinPlusReaderDevice.waitForCard();
    }

    /**
     * Reached after the please-wait text shown by handleWaitForCardResult has been displayed.
     */
    private void handleDisplayedTextPleaseWait() {
        proceedToProtectedMode();
    }

    /**
     * Requires both mCardStatusResponse and mWaitForCardResponse to be set, either by the card
     * handlers or by the public setters; a null one throws at getBase64String.
     */
    private void handleEnterProtectedModeReaderResult(ProtectedModeEnteredEvent protectedModeEntered) {
        new StringBuilder().append("handleEnterProtectedModeReaderResult: event: ").append(protectedModeEntered);
        ReaderResponse protectedModeResult = protectedModeEntered.getReaderResponse();
        new StringBuilder().append(" mCardStatusResponse: ").append(mCardStatusResponse.getBase64String());
        new StringBuilder().append("mWaitForCardResponse: ").append(mWaitForCardResponse.getBase64String());
        new StringBuilder().append(" protectedModeResult: ").append(protectedModeResult.getBase64String());

        // Order is fixed: card status, wait-for-card, then protected-mode result.
        List<ReaderResponse> readerResponses = new ArrayList<>();
        readerResponses.add(mCardStatusResponse);
        readerResponses.add(mWaitForCardResponse);
        readerResponses.add(protectedModeResult);

        sendReaderResponsesToServer(readerResponses, protectedModeEntered.getCardReaderDeviceInfo());
    }

    /**
     * Maps a failed server call to a completion status once the state machine has been moved to
     * its error state. Calls are ignored after exit.
     */
    private void handleErrorResponse(rpcEvent errorEvent) {

        Log.e("Error for in emv response: " + errorEvent.getPrintableErrorMessage());
        if (isInExitEmvState()) {
            return;
        }
        mFsm.HandleError();

        // This code only posts UpdateAppEvent; no completion event is posted and no state is reset
        // here.
        if (errorEvent.getErrorCode() == 1008) {
            // notify that an app update is required
            mEventBusWrapper.postEvent(new UpdateAppEvent());
            return;
        }

        // The I/O check comes first, so an I/O error reports SERVER_CONNECTION_LOST whatever its
        // error code.
        if (errorEvent.isIOError()) {
            sendCompleteTransactionEvent(
                    errorEvent, TransactionStatus.SERVER_CONNECTION_LOST
            );
        } else if (errorEvent.getErrorCode() == 1006 ||
                errorEvent.getErrorCode() == 1002 ||
                errorEvent.getErrorCode() == 1007) {
            sendCompleteTransactionEvent(errorEvent, TransactionStatus.FAILED);
        } else {
            sendCompleteTransactionEvent(errorEvent, TransactionStatus.UNEXPECTED_RESPONSE);
        }
    }

    /**
     * Handles a server reply that carries tagged unprotected commands instead of raw reader
     * requests.
     */
    private void handleTaggedPinPlusCommands(rpcEventEmvServerResponse event) {
        //received tagged commands
        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) mDevice;

        List<UnprotectedCommand> unprotectedCommandList = event.getReaderUnprotectedCommands();
        // The whole list is handed to the reader before it is scanned, so the device holds every
        // command whichever path is taken.
        setCommands(pinPlusReaderDevice, unprotectedCommandList);

        // Example: for the list [other, InitTransaction] the transaction is initialised; for a
        // list with no InitTransaction, card detection runs.
        for (UnprotectedCommand c : unprotectedCommandList) {
            if (c.getType().equals(UnprotectedCommand.Type.InitTransaction)) {
                initTransaction(pinPlusReaderDevice);
                return;
            }
        }

        cardDetection(pinPlusReaderDevice);
    }

    /**
     * Stores the wait-for-card reply, then decides how to reach protected mode or whether to
     * cancel.
     */
    private void handleWaitForCardResult(WaitForCardResultEvent readCardResult) {
        new StringBuilder().append("Read card result from reader: ").append(readCardResult);

        mWaitForCardResponse = readCardResult.getPinPlusReaderResponse();
        byte[] responseBytes = mWaitForCardResponse.getBytes();
        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) mDevice;

        if (Utils.cardStatusOk(responseBytes, false)) {
            // If card status had already seen a card, protected mode is entered at once. Otherwise
            // the please-wait text is shown first, and its result enters protected mode through
            // onDisplayedTextPleaseWaitResult.
            if (Utils.cardDetected(mCardStatusResponse.getBytes(), false)) {
                proceedToProtectedMode();
            } else {
                pinPlusReaderDevice.displayTextPleaseWait();
            }
        } else if (Utils.isCommandStatusTimeout(responseBytes, false)) {
            forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND,
                    Collections.singletonList(mWaitForCardResponse));
        } else {
            pinPlusReaderDevice.displayTextPleaseWait();
        }
    }

    private void initStateMachine() {
        // Replaces any earlier context and fires PlugIn. The running flag is set after this, which
        // is why it must follow resetState in startNewTransaction.
        mFsm = new EmvCardReaderControllerContext(this);
        mFsm.PlugIn();
        Log.dAndCrashTracker("Start emv transaction");
        mTransactionRunning = true;
    }

    private void initTransaction(PinPlusReaderDevice pinPlusReaderDevice) {
        Log.dAndCrashTracker("initTransaction() called with: pinPlusReaderDevice = [" + pinPlusReaderDevice + "]");
        mFsm.SendResponseToReader();
        pinPlusReaderDevice.initTransaction();
        mIsPinPlusWaitingForCard = true;
    }

    private boolean isInExitEmvState() {
        return mFsm.getState().getName().contains(STATE_EXIT);
    }

    private boolean isInProtectedModeState() {
        return mFsm.getState().getName().contains(STATE_IN_PROTECTED_MODE);
    }

    /**
     * Returns true when the caller must not post. The request is kept for resumeTransaction unless
     * a cancel is already queued. Example: paused with a cancel queued, a later signature request
     * returns true and is dropped while the cancel stays.
     */
    private boolean isPausedTransaction(PaymentEvent backendRequest) {
        if (mTransactionPaused) {
            // Replaces any pending event, except a queued cancel, with the request being held.
            if (!(mEventToResume instanceof SendCancelPaymentEvent)) {
                mEventToResume = backendRequest;
            }
            return true;
        }
        return false;
    }

    private boolean isWaitingForReaderResponse() {
        return mFsm.getState().getName().contains(STATE_WAIT_FOR_READER_RESPONSE);
    }

    private boolean isWaitingForServerResponse() {
        String state = mFsm.getState().getName();
        return state.contains(STATE_WAIT_FOR_SERVER_RESPONSE);
    }

    /*
     * states that we are in and need to send response manually to
     * state machine
     */
    private boolean isWaitingToSendRequestToServer() {
        final String name = mFsm.getState().getName();
        return !name.contains(STATE_WAIT_FOR_SERVER_RESPONSE) &&
                !name.contains(STATE_IN_PROTECTED_MODE) &&
                !name.contains(STATE_EXIT) &&
                !name.contains(STATE_READER_PLUGGED_IN);
    }

    /**
     * Handles each reader reply. The waiting-for-card flag is cleared first, even when the state
     * machine has already exited.
     */
    private void onReaderResponse(CardReaderResponseEvent readerResponse) {
        if (mIsPinPlusWaitingForCard) {
            // reset the indicator that we are waiting for the card
            mIsPinPlusWaitingForCard = false;
        }

        if (isInExitEmvState()) {
            //ignore all events if FSM has finished
            return;
        }
        // A device-info failure held by DeviceInfoResponseHandler is reported here and takes the
        // place of forwarding this reply.
        if (mDeviceInfoErrorEvent != null) {
            // Check if the call to the device info endpoint failed
            handleErrorResponse(mDeviceInfoErrorEvent);
            mDeviceInfoErrorEvent = null;
            return;
        }

        // After a server stop, this reply is dropped. The state machine is stopped if a
        // transaction is still running, and the session is torn down.
        if (mIgnoreNextResponseFromReader) {
            mIgnoreNextResponseFromReader = false;
            if (isTransactionRunning()) {
                Log.dAndCrashTracker("Stopping tx. ");
                mFsm.HandleStop();
            }
            resetControllerStateAndStopReader();
            return;
        }
        new StringBuilder().append("onReaderResponse() event: ").append(readerResponse);
        List<ReaderResponse> readerResponses = readerResponse.getReaderResponses();
        ServerResponseHandler responseHandler = new ServerResponseHandler();

        // Non-empty replies go through sendRequestToServer, so pause rules apply. A cancel already
        // queued is posted instead of this reply.
        if (readerResponses != null && readerResponses.size() > 0) {
            SendReaderResponseEvent sendReaderResponse =
                    new SendReaderResponseEvent(
                            readerResponses,
                            responseHandler,
                            mDevice.getDeviceInfo());
            sendRequestToServer(sendReaderResponse);
        } else {
            // A null or empty reply list is treated as the reader not responding.
            Log.e("Reader did not respond, canceling transaction");
            forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND);
        }
    }

    private void proceedToProtectedMode() {
        enterProtectedMode();
    }

    /**
     * Full teardown: resets flags, including the ignore flag, sends the quality record, ends the
     * reader session and unregisters, so no bus handler runs until register is called again.
     */
    private void resetControllerStateAndStopReader() {
        resetState();
        mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#checkout#"
                + OrderModel.Instance().getClientUniqueTransactionId());
        stopReaderAndUnregisterListeners();
    }

    private void resetState() {
        resetState(true);
    }

    /**
     * Passing false keeps mIgnoreNextResponseFromReader, so a reader reply arriving after a server
     * stop is still dropped. mEventToResume and mTransactionCancellationStatus are not touched
     * here.
     */
    private void resetState(boolean resetIgnoreNextResponse) {
        new StringBuilder().append("resetState() called with: resetIgnoreNextResponseFromReader = [").append(resetIgnoreNextResponse).append("]");
        if (resetIgnoreNextResponse) {
            mIgnoreNextResponseFromReader = false;
        }
        mCurrentMessageId = null;
        mTransactionRunning = false;
        mTransactionPaused = false;
        mDeviceInfoErrorEvent = null;
        mIsPinPlusWaitingForCard = false;
    }

    /**
     * The state machine moves to waiting-for-reader before the commands are handed over with their
     * matching timeouts. The replies come back as CardReaderResponseEvent.
     */
    private void sendCommandsToReader(List<String> commands, List<Integer> timeouts) {
        Log.dAndCrashTracker("Received reader commands to process");
        mFsm.SendResponseToReader();
        mReaderCoreManager.processMessages(commands, timeouts);
        Log.dAndCrashTracker("processMessage returned");
    }

    /**
     * Posts the completion with the server's transaction id, result and error fields. When the
     * reader is still busy or has more commands, it only soft-resets and stays registered, so the
     * reader's remaining reply can be received and dropped.
     */
    private void sendCompleteTransactionEvent(rpcEvent event, TransactionStatus status) {
        new StringBuilder().append("sendCompleteTransactionEvent() called with: event = [").append(event).append("], status = [").append(status).append("]");
        String transactionUuid = event.getTransactionId();
        String resultMsg = event.getResultString();
        String printableErrorMessage = event.getPrintableErrorMessage();
        int errorCode = event.getErrorCode();
        mEventBusWrapper.postEvent(new CompleteTransactionEvent(transactionUuid, status, resultMsg,
                printableErrorMessage, errorCode));
        if (!canCleanUpOnCompletionEvent(event)) {
            resetState(false);
        } else {
            resetControllerStateAndStopReader();
        }
    }

    /**
     * Variant with no server event: it uses the stored gateway transaction id and always tears
     * down fully.
     */
    private void sendCompleteTransactionEvent(TransactionStatus status) {
        new StringBuilder().append("sendCompleteTransactionEvent() status: ").append(status);
        String transactionUuid = OrderModel.Instance().getTxGatewayTransactionId();
        mEventBusWrapper.postEvent(new CompleteTransactionEvent(transactionUuid, status));
        resetControllerStateAndStopReader();
    }

    private void sendReaderResponsesToServer(List<ReaderResponse> readerResponses,
                                             CardReaderDeviceInfo cardReaderDeviceInfo) {
        ServerResponseHandler responseHandler = new ServerResponseHandler();
        SendReaderResponseEvent sendReaderResponse =
                new SendReaderResponseEvent(readerResponses, responseHandler, cardReaderDeviceInfo);
        // Posted directly rather than through sendRequestToServer, so this request is not held
        // while paused and fires no state-machine events here.
        mEventBusWrapper.postEvent(sendReaderResponse);
    }

    /**
     * Central path for posting a request. A pending request takes priority over the argument.
     * Example: a user cancel queued while the reader is busy is posted when the reader's reply
     * arrives, and that reply's request is not posted.
     */
    private void sendRequestToServer(PaymentEvent event) {
        new StringBuilder().append("sendRequestToServer(").append(event).append(")");
        if (isPausedTransaction(event)) {
            return;
        }
        // If a request is already pending and differs from the argument, the argument is not
        // posted.
        if (mEventToResume == null) {
            mEventToResume = event;
        }
        if (mEventToResume instanceof SendCancelPaymentEvent) {
            // Cancel actions come from different sources (reader or app), thus we use the
            // status name to track if the transaction was cancelled in app or reader error
            // occurred

            EmvCancelReason EmvCancelReason =
                    ((SendCancelPaymentEvent) mEventToResume).getReason();
            // The local variable shadows the enum type name; EmvCancelReason.X here still reads
            // the static enum constants. User, background and back-button reasons count as
            // cancelled in the app, an unplugged reader as not detected, and any other reason as a
            // reader error.
            if (EmvCancelReason == EmvCancelReason.CANCELLATION_BY_USER ||
                    EmvCancelReason == EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND ||
                    EmvCancelReason == EmvCancelReason.CANCELLATION_BACK_BUTTON_PRESSED) {
                mTransactionCancellationStatus = TransactionStatus.CANCELLED_IN_APP;
            } else if (EmvCancelReason == EmvCancelReason.READER_UNPLUGGED) {
                mTransactionCancellationStatus = TransactionStatus.READER_NOT_DETECTED;
            } else {
                mTransactionCancellationStatus = TransactionStatus.READER_ERROR;
            }
            // A cancel fires Cancel on the state machine and also closes the reader session, while
            // other requests fire SendResponseToServer. Both paths then post the request and fire
            // SendRequestToServer.
            mFsm.Cancel();
            mReaderCoreManager.handleEndOfSession(); // complete the tx on the reader side when stopped by the application
        } else {
            mFsm.SendResponseToServer();
        }
        mEventBusWrapper.postEvent(mEventToResume);
        mEventToResume = null;
        mFsm.SendRequestToServer();
    }

    private void sendUpdateUiEvent(String messageId) {
        // Posts only when the key changes. Example: the keys a, a, b produce two UI events, and a
        // null key produces none.
        if (messageId != null && !messageId.equals(mCurrentMessageId)) {
            mCurrentMessageId = messageId;
            mEventBusWrapper.postEvent(new UpdateReadCardUiEvent());
        }
    }

    private void sendUpdateUiEventWithScreen(String resultString) {
        mEventBusWrapper.postEvent(new UpdateReadCardUiEvent(resultString));
    }

    private void setCommands(PinPlusReaderDevice reader,
                             List<UnprotectedCommand> unprotectedCommands) {
        reader.setUnprotectedCommands(unprotectedCommands);
    }

    /**
     * Replaces the mapping used by handleUnsolicitedMessage.
     */
    private void setUnsolictedMessages(List<Screen> screens) {
        mUnsolicitedMessageScreens = screens;
    }

    private void stopReaderAndUnregisterListeners() {
        mReaderCoreManager.handleEndOfSession();
        unregister();
    }

    private void turnOffPinPlusReader() {
        mReaderCoreManager.powerOffReader();
    }

    /**
     * Queues a cancel that replaces any pending request, noting first whether one existed. Whether
     * it is sent now, later or not yet depends on the reason, the connection mode and the state.
     */
    public void cancelTransactionByUser(EmvCancelReason EmvCancelReason) {
        new StringBuilder().append("cancelTransactionByUser(): Reason: ").append(EmvCancelReason);
        boolean hadEventToResume = mEventToResume != null;
        mEventToResume = new SendCancelPaymentEvent(EmvCancelReason, new ServerResponseHandler());
        mTransactionPaused = false; // reset transactionPaused field or will not resume
        // Leaving for the background reports CANCELLED_IN_APP to the app at once. Over Bluetooth
        // Smart the transaction is then paused, so the cancel stays queued until
        // resumeTransaction.
        if (EmvCancelReason == EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND) {
            mEventBusWrapper.postEvent(
                    new CompleteTransactionEvent(
                            null,
                            TransactionStatus.CANCELLED_IN_APP
                    ));

            if (mCardReaderHelper.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
                mTransactionPaused = true;
                return;
            }
        }

        // An unplugged reader is reported to the app at once as not detected, before the cancel
        // reaches the server.
        if (EmvCancelReason == EmvCancelReason.READER_UNPLUGGED) {
            mEventBusWrapper.postEvent(new CompleteTransactionEvent(
                    null,
                    TransactionStatus.READER_NOT_DETECTED
            ));
        }

        // Example: a user cancel while the reader is busy and nothing is pending returns here. The
        // cancel goes out when onReaderResponse calls sendRequestToServer with the reader's reply.
        if (EmvCancelReason != EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND &&
                (!hadEventToResume && isWaitingForReaderResponse()) &&
                (EmvCancelReason != EmvCancelReason.READER_UNPLUGGED)) {
            // while waiting for the reader, the cancel is sent with its next response
            return;
        }

        // Posts the cancel only if the state allows; otherwise it waits in mEventToResume.
        resumeTransaction();
    }

    /**
     * The state machine moves first, then the reader is told to enter protected mode. Its result
     * arrives as ProtectedModeEnteredEvent.
     */
    public void enterProtectedMode() {
        Log.dAndCrashTracker("enterProtectedMode()");
        mFsm.EnterProtectedMode();
        mReaderCoreManager.enterProtectedMode();
    }

    public void forceCancelTransaction(EmvCancelReason EmvCancelReason) {
        forceCancelTransaction(EmvCancelReason, null);
    }

    /**
     * Returns null when no message map was given; otherwise looks up the text for the last message
     * key from the server.
     */
    public String getEmvMessage() {
        if (mTransactionMessageMap == null) {
            return null;
        }

        return mTransactionMessageMap.get(mCurrentMessageId);
    }

    public PaymentEvent getEventToResume() {
        return mEventToResume;
    }

    /**
     * Shows the server-provided screen for a reader notification by comparing each screen's ref,
     * parsed as an int, with the notification id; only the first match is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUnsolicitedMessage(PinPlusUnsolicitedMessage event) {
        new StringBuilder().append("handleUnsolicitedMessage()").append(event);
        if (mUnsolicitedMessageScreens == null) {
            Log.e("Mapping for unsolicited messages is missing");
            return;
        }
        for (Screen screen : mUnsolicitedMessageScreens) {
            // A ref that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException, which ends the search.
            if (Integer.parseInt(screen.getRef()) == event.getNotificationId()) {
                new StringBuilder().append("Matching screen found for unsolicited message").append(screen);
                mEventBusWrapper.postEvent(new UnsolicitedMessageScreenEvent(screen));
                return;
            }
        }

        new StringBuilder().append("No screen found to handle unsolicited message ").append(event);
    }

    /**
     * All three are needed: a message map, a running transaction and a key received from the
     * server.
     */
    public boolean hasEmvMessage() {
        return mTransactionMessageMap != null && mTransactionRunning && mCurrentMessageId != null;
    }

    public boolean isTransactionRunning() {
        return mTransactionRunning;
    }

    /**
     * When the pinplus session is open and we are waiting for a card to be inserted.
     *
     * @return true if the pinplus reader is waiting for a card
     */
    public boolean isWaitingForCard() {
        return mIsPinPlusWaitingForCard;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(CardReaderErrorEvent readerErrorEvent) {
        handleCardReaderError(readerErrorEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderResponse(CardReaderResponseEvent readerResponse) {
        onReaderResponse(readerResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardStatusResult(CardStatusResultEvent event) {
        handleCardStatusResult(event.getReaderResponse());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayedTextPleaseWaitResult(DisplayedTextPleaseWaitResultEvent event) {
        handleDisplayedTextPleaseWait();
    }

    /**
     * Turns a user choice into a server request tied to the progress dialog. The request goes
     * through sendRequestToServer, so pause and pending-request rules apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmvUserActionEvent(EmvUserActionEvent userActionEvent) {
        PaymentEvent event;
        ServerResponseHandler serverResponseHandler =
                new ServerResponseHandler(userActionEvent.getProgressDialog());
        switch (userActionEvent.getUserAction()) {
            case CANCEL:
                event = new SendCancelPaymentEvent(EmvCancelReason.CANCELLATION_BY_USER, serverResponseHandler);
                break;
            case SELECTION:
                event = new SendAppSelectionEvent(userActionEvent.getDirective(), serverResponseHandler);
                break;
            case SIGNATURE:
                event = new SendSignatureEvent(userActionEvent.getParams(), serverResponseHandler);
                break;
            // Actions other than cancel, selection and signature are rejected with an exception
            // rather than ignored.
            default:
                throw new IllegalStateException("Unknown emv action event " + userActionEvent.getUserAction());
        }
        sendRequestToServer(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProtectedModeEntered(ProtectedModeEnteredEvent protectedModeEnteredEvent) {
        handleEnterProtectedModeReaderResult(protectedModeEnteredEvent);
    }

    /**
     * Tears down without a completion event or a state-machine event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenErrorEvent(ScreenErrorEvent event) {
        Log.e("Screen error event received");
        resetControllerStateAndStopReader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForCardResult(WaitForCardResultEvent readCardResult) {
        handleWaitForCardResult(readCardResult);
    }

    /**
     * Only sets the flag; later requests are held until resumeTransaction or
     * cancelTransactionByUser clears it.
     */
    public void pauseTransaction() {
        mTransactionPaused = true;
    }

    /**
     * An EventBusException is treated as an earlier registration, and the flag is set either way
     * so that unregister will run.
     */
    public void register() {
        try {
            mEventBusWrapper.register(this);
        } catch (EventBusException e) {
            Log.w("Controller already registered on bus");
        }
        mRegisteredWithBus = true;
    }

    /**
     * Clears the pause and posts the pending request when the state allows. Otherwise the request
     * stays pending for the next sendRequestToServer call.
     */
    public void resumeTransaction() {
        mTransactionPaused = false;

        if (isWaitingToSendRequestToServer() &&
                mEventToResume != null) {
            sendRequestToServer(mEventToResume);
            mEventToResume = null;
        }
    }

    /**
     * Needs a PinPlus device, since mDevice is cast to PinPlusReaderDevice. The reply is handled
     * by DeviceInfoResponseHandler, whose success path is ServerResponseHandler.onSuccess.
     */
    public void sendDeviceInfo() {

        new StringBuilder().append("              mDevice: ").append(mDevice);
        new StringBuilder().append("         ReaderResult: ").append(mDevice.getDeviceInfo());
        new StringBuilder().append("mCheckoutResponseData: ").append(mCheckoutResponseData);

        DeviceInfoEvent deviceInfoEvent =
                new DeviceInfoEvent(mCheckoutResponseData,
                        ((PinPlusReaderDevice) mDevice).getPinPlusDeviceInfo().getReaderResponse(),
                        new DeviceInfoResponseHandler(),
                        mDevice.getDeviceInfo());

        mEventBusWrapper.postEvent(deviceInfoEvent);
    }

    public void setCardStatusResponse(ReaderResponse cardStatusResponse) {
        mCardStatusResponse = cardStatusResponse;
    }

    public void setTransactionRunning(boolean running) {
        mTransactionRunning = running;
    }

    public void setWaitForCardResponse(ReaderResponse waitForCardResponse) {
        mWaitForCardResponse = waitForCardResponse;
    }

    /**
     * The order matters: collaborators and per-transaction fields are set and reset first. The
     * state machine is built next, which sets the running flag. Then the controller registers on
     * the bus before checkout, so no reply can arrive unheard.
     */
    public void startNewTransaction(CardReaderDevice cardReaderDevice,
                                    ReaderCoreManager readerCoreManager,
                                    Map<String, String> transactionMessages) {
        mDevice = cardReaderDevice;
        mReaderCoreManager = readerCoreManager;
        mIsConnectionWithReaderLost = false;
        mTransactionMessageMap = transactionMessages;
        mPaymentController.setDefaultApi(Directive.Api.TXGW);
        resetState();
        mEventToResume = null;
        mTransactionCancellationStatus = null;

        initStateMachine(); // must be after reset state or overriden
        register();
        doTxCheckout();
    }

    public void unregister() {
        if (mRegisteredWithBus) {
            mEventBusWrapper.unregister(this);
            mRegisteredWithBus = false;
        }
    }

    /**
     * Clears the rpc manager's response listeners, then queues a cancel carrying the reader's
     * replies in place of any pending request. resumeTransaction also clears a pause and posts it
     * now if the state allows.
     */
    public void forceCancelTransaction(EmvCancelReason EmvCancelReason, List<ReaderResponse> readerResponses) {
        new StringBuilder().append("forceCancelTransaction(): Reason: ").append(EmvCancelReason);
        mRpcReaderManager.clearResponseListeners();
        mEventToResume = new SendCancelPaymentEvent(EmvCancelReason, new ServerResponseHandler(), readerResponses);
        resumeTransaction();
    }

    /**
     * Handles every EMV server reply after checkout. Errors go to handleErrorResponse; a success
     * drives the UI, the state machine and the reader.
     */
    public class ServerResponseHandler extends
            RpcEventProgressHelper.ResponseProgressHandler<rpcEventEmvServerResponse> {

        /**
         * The dialog is handed to the progress helper base class, so the user-action requests can
         * tie their progress display to the server call.
         */
        public ServerResponseHandler(Dialog dialog) {
            super(dialog);
        }

        public ServerResponseHandler() {
        }

        @Override
        public void onError(rpcEvent event) {
            handleErrorResponse(event);
        }

        @Override
        public void onSuccess(rpcEventEmvServerResponse event) {
            Log.dAndCrashTracker("ServerResponseHandler.onSuccess(): event: " + event);
            if (isInExitEmvState()) {
                return;
            }

            // The server transaction id is stored only when present, so an empty id keeps the
            // earlier one.
            if (!TextUtils.isEmpty(event.getTxId())) {
                new StringBuilder().append("Event has tx_id: ").append(event.getTxId());
                OrderModel.Instance().setTransactionId(event.getTxId());
            }

            TransactionHelper.storeTransactionInfo(event.getTransaction());
            // Posts a UI update only when the message key changed.
            sendUpdateUiEvent(event.getTransactionMessageKey());

            List<String> readerRequests = event.getReaderRequests();
            List<Integer> readerRequestsTimeouts = event.getReaderTimeouts();
            boolean hasTransactionProgressScreen = event.hasTransactionProgressScreen();
            boolean hasStopAction = ACTION_STOP_ACTION.equals(event.getResultAction());
            // Checkout screens are shown only when the reply is neither a progress screen nor a
            // stop.
            if (event.hasScreens() && !hasTransactionProgressScreen && !hasStopAction) {
                Log.dAndCrashTracker("Event has screens...");
                mEventBusWrapper.postEvent(new CheckoutScreensReceivedEvent(event.getResultString()));
                mFsm.ShowCheckoutScreen();
            }

            // If event has stop action, we can send the completion event and
            // clean up the resources because we assume the card reader to be stopped.
            if (hasStopAction) {
                // when server has sent a stop action we want to ignore reader responses
                mIgnoreNextResponseFromReader = true;
                // Defaults to UNKNOWN unless a cancel was sent. Example: after a user cancel, the
                // stop reports CANCELLED_IN_APP.
                TransactionStatus status = TransactionStatus.UNKNOWN;
                if (mTransactionCancellationStatus != null) {
                    status = mTransactionCancellationStatus;
                }
                // Processing continues after completion, so reader requests in the same reply are
                // still sent to the reader.
                sendCompleteTransactionEvent(event, status);
            }

            // After the reader connection was lost, this returns when the transaction is not
            // running or the reply came from the device-info call, so no reader actions are taken.
            if ((!isTransactionRunning() || this instanceof DeviceInfoResponseHandler)
                    && mIsConnectionWithReaderLost) {
                return; // the connection to the reader was lost, ignore outdated actions
            }

            // Only a non-null list replaces the mapping, so replies without screens keep the
            // earlier one.
            List<Screen> screens = event.getUnsolicitedMessageScreens();
            if (screens != null) {
                setUnsolictedMessages(screens);
            }

            // Raw reader requests take precedence; the return below means tagged commands in the
            // same reply are not handled.
            if (!readerRequests.isEmpty()) {
                sendCommandsToReader(readerRequests, readerRequestsTimeouts);

                if (hasTransactionProgressScreen) {
                    sendUpdateUiEventWithScreen(event.getResultString());
                }

                // Stored in preferences for later use when the reply carries one.
                String leaveProtectedModeCommand = event.getLeaveProtectedModeCommand();
                if (leaveProtectedModeCommand != null) {
                    mReaderPreferencesManager.setLeaveProtectedModeCommand(leaveProtectedModeCommand);
                }
                return;
            }

            // Tagged commands are handled only when there are no raw reader requests.
            if (!event.getReaderUnprotectedCommands().isEmpty()) {
                handleTaggedPinPlusCommands(event);
                if (hasTransactionProgressScreen) {
                    sendUpdateUiEventWithScreen(event.getResultString());
                }
            }

        }

        /**
         * Empty override, so the progress helper shows no error message for these replies.
         */
        @Override
        public void showErrorMessage(rpcEvent event) {

        }
    }

    /**
     * First step of the non-merged flow: checkout, then device info, then ServerResponseHandler
     * for every later reply.
     */
    public class TxCheckoutResponseHandler
            extends
            RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        private TxCheckoutResponseHandler() {
        }

        @Override
        public void onError(rpcEvent event) {
            handleErrorResponse(event);
        }

        /**
         * Stores the checkout data and gateway transaction id before device info is sent, since
         * sendDeviceInfo reads mCheckoutResponseData.
         */
        @Override
        public void onSuccess(rpcEventCheckout event) {
            mCheckoutResponseData = event.getCheckoutResponseData();
            String transactionId = mCheckoutResponseData.getId();
            OrderModel.Instance().setTxGatewayTransactionId(transactionId);
            sendDeviceInfo();
        }
    }

    /**
     * Uses the normal success path, but its class is checked in onSuccess to skip reader actions
     * after a lost connection.
     */
    public class DeviceInfoResponseHandler extends ServerResponseHandler {
        public DeviceInfoResponseHandler() {
            super();
        }

        /**
         * Powers the reader off and holds the error. onReaderResponse reports it through
         * handleErrorResponse on the reader's next reply.
         */
        @Override
        public void onError(rpcEvent event) {
            turnOffPinPlusReader();
            // Save the device info error to be handled on the next reader response
            mDeviceInfoErrorEvent = event;
        }
    }

}
