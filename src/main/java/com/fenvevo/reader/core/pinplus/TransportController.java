/*
 * Mediates framed command and response exchanges between callers and a card-reader transport, one
 * exchange at a time. sendData waits on a CountDownLatch barrier, records the frame's sequence
 * number and callback, arms an acknowledge timeout and hands the bytes to the transport. onReceive
 * parses each incoming frame, checks its sequence number and dispatches it as unsolicited, ACK,
 * NACK, error or final response. Timeouts run as Runnables on a Handler and advance a
 * TransportState value, whose transitions may throw CommunicationFailedException to end the
 * exchange with a fatal error. Paths that finish an exchange or ready the transport count the
 * barrier down so the next sender can proceed.
 */
package com.fenvevo.reader.core.pinplus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.CardReaderHelper;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.CardReaderError;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.model.BaseMessage;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.model.PinPlusUnsolicitedMessage;
import com.fenvevo.reader.core.pinplus.transport.BtSmartPinPlusTransport;
import com.fenvevo.reader.core.pinplus.transport.CardReaderTransport;
import com.fenvevo.reader.core.pinplus.transport.TransportListener;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;

import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class TransportController implements TransportListener {

  /**
   * The acknowledge timeout grows with frame length, base plus per byte; for example, a 10-byte
   * command gets 50*10+2500 = 3000 ms.
   */
  private static final int ACK_BASE_TIMEOUT_MS = 2500;
  private static final int ACK_PER_BYTE_TIMEOUT_MS = 50;

  /**
   * installInitializationErrorAction picks one of these by reader kind, and INIT_TIMEOUT_MS is the
   * fallback.
   */
  private static final int INIT_TIMEOUT_PINCSR_MS = 20000;
  private static final int INIT_TIMEOUT_AIR_BT_SMART = 20000;
  private static final int INIT_TIMEOUT_WUBLE = 6000;
  private static final int INIT_TIMEOUT_MS = 5000;

  /**
   * Each constructor call sets this, so the latest controller wins; stop clears it, after which
   * getInstance throws.
   */
  private static TransportController sInstance;


  /**
   * Each is a single Runnable instance so that removeCallbacks cancels exactly the pending posts
   * of that timeout kind.
   */
  private final AcknowledgeTimeoutAction mAcknowledgeTimeoutAction;
  private final ResponseTimeoutAction mResponseTimeoutAction;
  private final InitializationErrorAction mInitializationErrorAction;
  private final ReaderParameters mReaderParameters;
  private final EventBus mEventBus;

  private final Handler mHandler;
  private final Context mContext;
  /**
   * Comes from the timeout argument of sendData and is re-armed each time an ACK or NACK arrives.
   */
  private int mResponseTimeoutMilliseconds;
  private TransportState mTransportState;

  /**
   * The callback of the exchange in flight. It is cleared after a result or error, so a late reply
   * is logged as unexpected.
   */
  private OnReaderResponse mOnReaderResponse;

  private TransportControllerListener mListener;

  private ReaderQualityIndicatorCollector mReaderQualityIndicatorCollector;

  /**
   * Gate for sendData. It is replaced with a fresh one-count latch per exchange and by
   * setCardReaderTransport, and counted down when an exchange ends or the transport becomes ready.
   */
  private CountDownLatch mBarrier;
  /**
   * Guards the check-and-replace of mBarrier so that only one waiting sender claims a released
   * latch.
   */
  private final Object mSendLock = new Object();

  private CardReaderTransport mCardReaderTransport;
  /**
   * Sequence number of the last frame sent; replies must carry it to pass checkSequenceNumber.
   */
  private int mLastSequenceNumber;
  /**
   * Sequence number of the last ACK. NACK frames are matched against this rather than
   * mLastSequenceNumber.
   */
  private int mLastAckedSequenceNumber;
  /**
   * Kept so resendCommand can send the same frame again.
   */
  private byte[] mLastMessage;
  private RemoteConfig mRemoteConfig;

  public TransportController(Context context, ReaderParameters readerParameters,
      TransportControllerListener listener, RemoteConfig remoteConfig) {
    mAcknowledgeTimeoutAction = new AcknowledgeTimeoutAction();
    mResponseTimeoutAction = new ResponseTimeoutAction();
    mInitializationErrorAction = new InitializationErrorAction();
    // Stays NOT_READY until onTransportReady; in that state onReceive drops frames and
    // onFatalError reroutes to the initialization error.
    mTransportState = TransportState.NOT_READY.resetCommunicationErrorCounters();
    mContext = context.getApplicationContext();
    // Bound to the constructing thread's Looper; all timeouts, NACKs and resends run on it.
    mHandler = new Handler();
    sInstance = this;
    mReaderParameters = readerParameters;
    mEventBus = CardReaderManager.getInstance().getEventBus();

    mReaderQualityIndicatorCollector = new ReaderQualityIndicatorCollector(mEventBus);
    mListener = listener;
    mRemoteConfig = remoteConfig;
  }

  /**
   * A null command yields 0, so the timeout fires on the next handler turn.
   */
  public static long calculateAcknowledgeTimeout(byte[] command) {
    return command == null ? 0 : ACK_PER_BYTE_TIMEOUT_MS * command.length + ACK_BASE_TIMEOUT_MS;
  }

  private void cancelAcknowledgeTimeoutActions() {
    mHandler.removeCallbacks(mAcknowledgeTimeoutAction);
  }

  private void cancelInitializationErrorAction() {
    mHandler.removeCallbacks(mInitializationErrorAction);
  }

  private void cancelResponseTimeoutAction() {
    mHandler.removeCallbacks(mResponseTimeoutAction);
  }

  /**
   * NACKs are matched against the last ACKed number, and every other frame against the last sent
   * one. After sending SQN 5 and receiving its ACK, a NACK carrying 5 passes, while a response
   * carrying 4 fails.
   */
  private boolean checkSequenceNumber(BaseMessage message) {
    int sequenceNumber = message.getSequenceNumber();

    if (message.isNack()) {
      if (mLastAckedSequenceNumber == sequenceNumber) {
        return true;
      }
    } else {
      if (mLastSequenceNumber == sequenceNumber) {
        return true;
      }
    }
    return false;
  }

  public static TransportController getInstance() {
    if (sInstance == null) {
      throw new IllegalStateException("You must call prepare() before using this method.");
    }
    return sInstance;
  }

  /**
   * Byte index 3 of a framed message holds the sequence number; it is read unsigned so values
   * 128–255 stay positive.
   */
  private int getSequenceNumber(byte[] response) {
    byte b = response[3];
    return Utils.unsignedByte(b);
  }

  /**
   * An ACK stops the acknowledge timer and starts the response timer with the timeout given to
   * sendData. The barrier stays closed until the response arrives.
   */
  private void handleAck(BaseMessage baseMsgFrame) {
    if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
      mReaderQualityIndicatorCollector.getCurrentEventBuilder().increaseAcksReceived();
    }
    cancelAcknowledgeTimeoutActions();
    resetResponseTimeoutAction();
    setTransportState(mTransportState.ackReceived());
    mLastAckedSequenceNumber = baseMsgFrame.getSequenceNumber();
  }

  /**
   * Resets the state to IDLE with cleared counters before reporting, so onFatalError takes its
   * normal path rather than the NOT_READY or STOPPED shortcuts. It then frees the next sender.
   */
  private void handleCommunicationFailedException(CommunicationFailedException exception) {
    Log.e("handleCommunicationFailedException() " + exception.getMessage());

    setTransportState(TransportState.IDLE.resetCommunicationErrorCounters());
    onFatalError(CardReaderError.TRANSMISSION_ERROR);
    unblockBarrier();

  }

  /**
   * Counts a broken frame against the state's error counters; once the state throws, the exchange
   * ends with a transmission error. Running timeouts are left in place.
   */
  private void handleInvalidMessage() {
    try {
      mTransportState = mTransportState.brokenResponseReceived();
      setTransportState(mTransportState);
    } catch (CommunicationFailedException e) {
      handleCommunicationFailedException(e);
    }
    if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
      mReaderQualityIndicatorCollector.getCurrentEventBuilder().increaseErrorsReceived();
    }
  }

  /**
   * Ends the exchange with an error instead of a result and requires a pending callback.
   */
  private void handleInvalidSequenceNumberInProtectedMode() {
    setTransportState(TransportState.IDLE.resetCommunicationErrorCounters());
    unblockBarrier();
    mOnReaderResponse.onError(CardReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE);
  }

  /**
   * The NACK transition may throw once the state's limit is exceeded, which ends the exchange
   * fatally.
   */
  private void handleNack() {
    if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
      mReaderQualityIndicatorCollector.getCurrentEventBuilder().increaseNacksReceived();
    }
    try {
      setTransportState(mTransportState.nackReceived());
    } catch (CommunicationFailedException e) {
      handleCommunicationFailedException(e);
    }
  }

  private void handleNotAllowedError() {
    setTransportState(TransportState.IDLE.resetCommunicationErrorCounters());
    unblockBarrier();
    mOnReaderResponse.onError(CardReaderError.NOT_ALLOWED);
  }

  /**
   * Stops both timers, closes and sends the quality event, then delivers the unframed payload once
   * and clears the callback. The finally block frees the barrier even if the callback throws.
   */
  private void handleResponse(byte[] response) {
    cancelAcknowledgeTimeoutActions();
    cancelResponseTimeoutAction();
    setTransportState(mTransportState.responseReceived());
    // record event
    ReaderQualityIndicator event =
        mReaderQualityIndicatorCollector.finishRecordingEvents(response);

    mReaderQualityIndicatorCollector.sendEvent(event, response);

    try {
      if (mOnReaderResponse != null) {
        new StringBuilder().append("Sending response to callback: ")
            .append(HexUtils.bsToString(response));
        mOnReaderResponse.onResult(Utils.removeFrame(response));
        setOnReaderResponse(null);
      } else {
        Log.e(new StringBuilder().append("Unexpected response received: ")
            .append(response == null ? "No Data" : HexUtils.bsToString(response)).toString());
      }
    } finally {
      unblockBarrier();
    }
  }

  /**
   * Payloads whose notification ID cannot be read are dropped. All others are posted to the event
   * bus on the main thread, whatever their ID. Timers are untouched, so an unsolicited frame does
   * not count as progress on the exchange.
   */
  private void handleUnsolicitedMessage(final BaseMessage baseMessageFrame) {
    final int notificationIdFromPayload;
    try {
      notificationIdFromPayload =
          PinPlusUnsolicitedMessage.getNotificationIdFromPayload(baseMessageFrame.getPayload());
    } catch (IllegalArgumentException e) {
      return;
    }
    final PinPlusUnsolicitedMessage unsolicitedMessage = new PinPlusUnsolicitedMessage(
        baseMessageFrame.getCommandId(), notificationIdFromPayload);
    int notificationId = unsolicitedMessage.getNotificationId();
    if (notificationId != 1 && notificationId != 2) {
      new StringBuilder().append("Unknown notification ID")
          .append(unsolicitedMessage.getNotificationId());
    }
    // Notify subscribers on the main thread
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (mEventBus != null) {
          mEventBus.post(unsolicitedMessage);
        }
      }
    });
  }

  private void installAcknowledgeTimeoutAction(byte[] command) {
    new StringBuilder().append("installAcknowledgeTimeoutAction(): ")
        .append(calculateAcknowledgeTimeout(command));
    mHandler.postDelayed(mAcknowledgeTimeoutAction, calculateAcknowledgeTimeout(command));
  }

  /**
   * PinCSR is checked before Wuble and the Air family, so a reader that matches several of them
   * gets the first matching timeout.
   */
  private void installInitializationErrorAction() {
    long timeout;
    if (mReaderParameters.isPinCSR()) {
      timeout = INIT_TIMEOUT_PINCSR_MS;
    } else if (mReaderParameters.isWubleReader()) {
      timeout = INIT_TIMEOUT_WUBLE;
    } else if (CardReaderHelper.isAirFamilyReader(mReaderParameters.getReaderServiceUUID())) {
      timeout = INIT_TIMEOUT_AIR_BT_SMART;
    } else {
      timeout = INIT_TIMEOUT_MS;
    }
    new StringBuilder().append("installInitializationErrorAction(): ").append(timeout);
    mHandler.postDelayed(mInitializationErrorAction, timeout);
  }

  @Override
  public void installInitTimeout() {
    installInitializationErrorAction();
  }

  @Override
  public void cancelInitTimeout() {
    cancelInitializationErrorAction();
  }

  private void installResponseTimeoutAction() {
    new StringBuilder().append("installResponseTimeoutAction():  ")
        .append(mResponseTimeoutMilliseconds);
    mHandler.postDelayed(mResponseTimeoutAction, mResponseTimeoutMilliseconds);
  }

  @Override
  public void onFatalTransportError() {
    onFatalError(CardReaderError.TRANSPORT_ERROR);
  }

  /**
   * In NOT_READY the pending initialization error is cancelled and reposted at once, so it runs
   * only once; in STOPPED nothing happens. Otherwise the open quality event is closed with the
   * error code, and the pending callback, or the listener if there is none, gets the error. A
   * disconnect also stops the controller.
   */
  private synchronized void onFatalError(CardReaderError exception) {
    if (mTransportState == TransportState.NOT_READY) {
      cancelInitializationErrorAction();
      mHandler.post(mInitializationErrorAction);
      return;
    } else if (mTransportState == TransportState.STOPPED) {
      return;
    } else {
      Log.e("onFatalError() " + exception);
    }

    if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
      mReaderQualityIndicatorCollector.getCurrentEventBuilder()
          .setErrorCode(exception.getErrorCode());

      // record event
      ReaderQualityIndicator event =
          mReaderQualityIndicatorCollector.finishRecordingEvents(null);

      mReaderQualityIndicatorCollector.sendEvent(event, null);
    }

    if (mOnReaderResponse != null) {
      mOnReaderResponse.onError(exception);
      setOnReaderResponse(null);
    } else {
      mListener.onTransportError(exception);
    }
    if (exception == CardReaderError.TRANSPORT_DISCONNECTED) {
      stop();
    }
  }

  @Override
  public void onMessageSent() {
  }

  /**
   * Only the sleeping edge changes the state; waking leaves it as is.
   */
  @Override
  public void onReaderSleeping(boolean isSleeping) {
    mListener.onReaderSleeping(isSleeping);
    if (isSleeping) {
      setTransportState(mTransportState.transportSleeping());
    }
  }

  /**
   * Frames arriving while IDLE, STOPPED or NOT_READY are dropped because no exchange is in flight.
   */
  @Override
  public synchronized void onReceive(byte[] response) {
    if (mTransportState == TransportState.IDLE ||
        mTransportState == TransportState.STOPPED ||
        mTransportState == TransportState.NOT_READY) {
      Log.e("Ignoring response received in " + mTransportState);
      return;
    }

    new StringBuilder().append("Message received: ")
        .append(HexUtils.bsToString(response, false));

    BaseMessage baseMsgFrame;

    // check if message is valid
    try {
      baseMsgFrame = new BaseMessage(response);
    } catch (CardReaderParseErrorException e) {
      Log.e("Invalid message received: " + e.getMessage());
      handleInvalidMessage();
      return;
    }

    final boolean sequenceNumberOk;
    sequenceNumberOk = checkSequenceNumber(baseMsgFrame);

    // check if sqn is okay
    if (!sequenceNumberOk) {
      Log.e("Wrong sequence number: Expected: " + mLastSequenceNumber + ", received: " + getSequenceNumber(response));

      // A frame with the wrong number is still acted on if it is a general error: a protected-mode
      // sequence error fails the exchange, and any other general error is delivered as the
      // response.
      if (baseMsgFrame.isGeneralError()) {

        // invalid seq number error in protected mode
        if (baseMsgFrame.isInvalidSequenceNumberInProtectedMode()) {
          handleInvalidSequenceNumberInProtectedMode();
          return;
        }

        // general error response and not in protected mode
        handleResponse(response);
      } else {
        // wrong sqn + correct frame
        // interpret message as invalid message: do not cancel timeouts actions

        handleInvalidMessage();
      }
      return;
    }

    // Runs only after the sequence check has passed; unsolicited frames are tested first, so they
    // never reach ACK or NACK handling.
    if (baseMsgFrame.isUnsolicitedMessage()) {
      handleUnsolicitedMessage(baseMsgFrame);
    } else if (baseMsgFrame.isAck()) {
      handleAck(baseMsgFrame);
    } else if (baseMsgFrame.isNack()) {
      handleNack();
    } else if (baseMsgFrame.isRecoverableError()) {
      handleInvalidMessage();
    } else if (baseMsgFrame.isNotAllowedError()) {
      handleNotAllowedError();
    } else {
      handleResponse(response);
    }
  }

  @Override
  public void onTransportDisconnected() {
    onFatalError(CardReaderError.TRANSPORT_DISCONNECTED);
  }

  @Override
  public void onTransportError() {
    handleInvalidMessage();
  }

  @Override
  public void onTransportReady() {
    // The barrier starts closed after setCardReaderTransport, and this count-down lets the first
    // sendData through.
    cancelInitializationErrorAction();
    setTransportState(mTransportState.transportReady());
    mListener.onTransportReady();
    unblockBarrier();
  }

  public void disconnect() {
    mCardReaderTransport.disconnect();
  }

  public ConnectionMode getConnectionMode() {
    return mReaderParameters.getConnectionMode();
  }

  public ReaderQualityIndicatorCollector getReaderQualityIndicatorCollector() {
    return mReaderQualityIndicatorCollector;
  }

  public TransportState getTransportState() {
    return mTransportState;
  }

  public void init() {
    // Arms the initialization timeout before creating the transport, so a transport that never
    // reports ready is still caught.
    installInitTimeout();
    setCardReaderTransport(
        TransportFactory.getTransport(mContext, this, mReaderParameters, mRemoteConfig));
  }

  public boolean isDeviceConnected() {
    return mCardReaderTransport.isConnected();
  }

  public static void prepare(final Context context,
      final ReaderParameters readerParameters,
      TransportControllerListener listener,
      RemoteConfig remoteConfig) {
    // An existing instance is only logged; the new controller replaces it as sInstance.
    if (sInstance != null) {
      Log.e("Can not prepare, transport already initialized");
    }
    new TransportController(context, readerParameters, listener, remoteConfig).init();

  }

  /**
   * Cancels before installing so that only one acknowledge timeout is ever pending.
   */
  private void resetAcknowledgeTimeoutAction(byte[] command) {
    cancelAcknowledgeTimeoutActions();
    installAcknowledgeTimeoutAction(command);
  }

  private void resetResponseTimeoutAction() {
    cancelResponseTimeoutAction();
    installResponseTimeoutAction();
  }

  /**
   * Reuses the last sent sequence number in the NACK frame and restarts only the response timer.
   * The send itself runs on the handler thread.
   */
  public void sendNack() {
    final byte[] message = Utils.getFramedCommand(HexUtils.stringToBytes("0004FF8001FFF8"),
        mLastSequenceNumber);
    cancelAcknowledgeTimeoutActions();
    resetResponseTimeoutAction();
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mCardReaderTransport.sendData(message);
        if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
          mReaderQualityIndicatorCollector.getCurrentEventBuilder().increaseNackSent();
        }
      }
    });

  }


  /**
   * Re-arms the acknowledge timer for the stored frame and sends it again with the same sequence
   * number. It requires a prior sendData.
   */
  public void resendCommand() {
    resetAcknowledgeTimeoutAction(mLastMessage);
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        new StringBuilder().append("ResendCommand: ")
            .append(HexUtils.bsToString(mLastMessage, false));
        mCardReaderTransport.sendData(mLastMessage);
        if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
          mReaderQualityIndicatorCollector.getCurrentEventBuilder().increaseResends();
        }
      }
    });
  }

  /**
   * Blocks the caller until the previous exchange releases the barrier; an interrupt abandons the
   * send without calling the callback.
   */
  public void sendData(final byte[] message, OnReaderResponse callback,
      final int timeout) {
    new StringBuilder().append("sendData() ").append(callback);
    try {
      new StringBuilder().append("mBarrier.await(): SQN: ").append(getSequenceNumber(message));
      // Only the first sender through a released barrier replaces it; the others wait on the
      // new one. No lock is held while waiting, as a new transport replaces the barrier.
      for (boolean claimed = false; !claimed; ) {
        // The latch is read once, so the identity check below detects whether another sender or a
        // new transport replaced it during the wait.
        CountDownLatch barrier = mBarrier;
        barrier.await();
        synchronized (mSendLock) {
          claimed = barrier == mBarrier;
          if (claimed) {
            // Block the next sender until this exchange releases the new barrier
            mBarrier = new CountDownLatch(1);
          }
        }
      }
      new StringBuilder().append("mBarrier.await() done. SQN: ")
          .append(getSequenceNumber(message));
    } catch (InterruptedException e) {
      Log.e("InterruptedException: " + e);
      return;
    }
    // State, callback, sequence number and timeout are set before the transport send so that a
    // fast reply finds them; onReceive holds the same monitor.
    synchronized (this) {
      mLastMessage = message;
      setTransportState(mTransportState.send());
      setOnReaderResponse(callback);
      mLastSequenceNumber = getSequenceNumber(message);
      mResponseTimeoutMilliseconds = timeout;

      BaseMessage baseMessageFrame = new BaseMessage(message);
      mReaderQualityIndicatorCollector.startRecordingEvent(baseMessageFrame);
      // Only the acknowledge timer starts here; the response timer starts when the ACK arrives.
      installAcknowledgeTimeoutAction(message);

      new StringBuilder().append("lib.sendData(): ").append(HexUtils.bsToString(message, false))
          .append(" timeout: ").append(timeout);

      mCardReaderTransport.sendData(message);
    }
  }

  public void setCardReaderTransport(final CardReaderTransport cardReaderTransport) {
    // A new closed barrier makes senders wait until this transport reports ready.
    mBarrier = new CountDownLatch(1);
    mCardReaderTransport = cardReaderTransport;
  }

  /**
   * Only a Bluetooth Smart PinPlus transport takes this setting; other transports are left
   * unchanged.
   */
  public void setNewEOMSupported() {
    if (mCardReaderTransport instanceof BtSmartPinPlusTransport) {
      ((BtSmartPinPlusTransport) mCardReaderTransport).setNewEOMSupported();
    }
  }

  private void setOnReaderResponse(OnReaderResponse onReaderResponse) {
    new StringBuilder().append("setOnReaderResponse():").append(onReaderResponse);
    mOnReaderResponse = onReaderResponse;
  }

  /**
   * Assigns the state directly, with no transition check, so outside callers can force any state.
   */
  public void setTransportState(final TransportState transportState) {
    new StringBuilder().append(mTransportState.name()).append(" -> ").append(transportState);
    mTransportState = transportState;
  }

  public void stop() {
    setOnReaderResponse(null);
    synchronized (this) {
      // Discards everything pending on the handler, including timeouts; afterwards onReceive
      // ignores frames and getInstance throws.
      mHandler.removeCallbacksAndMessages(null);
      setTransportState(TransportState.STOPPED);
      sInstance = null;
      mCardReaderTransport.cleanup();
    }
  }

  private void unblockBarrier() {
    mBarrier.countDown();
  }

  public void wakeup() {
    mCardReaderTransport.wakeup();
  }

  public class AcknowledgeTimeoutAction implements Runnable {

    private AcknowledgeTimeoutAction() {
    }

    /**
     * Each expiry advances the state, and once the state throws, the exchange ends with a
     * transmission error.
     */
    @Override
    public void run() {
      try {
        setTransportState(mTransportState.acknowledgeTimeout());
      } catch (CommunicationFailedException e) {
        handleCommunicationFailedException(e);
      }
      if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
        mReaderQualityIndicatorCollector.getCurrentEventBuilder().increaseAckTimeouts();
      }
    }
  }

  public class ResponseTimeoutAction implements Runnable {

    private ResponseTimeoutAction() {
    }

    @Override
    public void run() {
      try {
        setTransportState(mTransportState.responseTimeout());
      } catch (CommunicationFailedException e) {
        handleCommunicationFailedException(e);
      }
      if (mReaderQualityIndicatorCollector.getCurrentEventBuilder() != null) {
        mReaderQualityIndicatorCollector.getCurrentEventBuilder().increaseResponseTimeouts();
      }
    }
  }

  /**
   * Reports the failure to the listener, not to a per-exchange callback.
   */
  public class InitializationErrorAction implements Runnable {

    private InitializationErrorAction() {
    }

    @Override
    public void run() {
      setTransportState(mTransportState.initializationError());
      mListener.onTransportError(CardReaderError.TRANSPORT_ERROR);
    }
  }

  /**
   * Receives transport events not tied to a single exchange, including errors raised when no
   * callback is pending.
   */
  public interface TransportControllerListener {

    void onTransportError(CardReaderError e);

    void onTransportReady();

    void onReaderSleeping(boolean isSleeping);
  }

}
