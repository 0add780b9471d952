/*
 * Runs card reader setup: it saves the chosen reader, detects it over Bluetooth Smart or a USB
 * cable through ReaderCoreManager, and posts the outcome as a CardReaderConnectionResultEvent on
 * the event bus. startDeviceScan opens a flow. For Bluetooth it first asks LocationManager for
 * location status, under a 15 second timeout, before scanning. Detection registers the controller
 * on the bus so its @Subscribe methods receive the ready, device info, response, error and
 * not-found events, and reportConnectionResult unregisters it again. A separate strand, gated by a
 * feature flag, counts rescans and tracks the troubleshooting step for the selected reader,
 * publishing it through a SingleLiveEvent.
 */
package com.fenvevo.merchant.reader.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.util.SingleLiveEvent;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.reader.events.CardReaderConnectionResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.Reader;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingData;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetNextTroubleshootingStepUseCase;
import com.fenvevo.merchant.reader.util.FeatureUtils;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scoped as a singleton by the injector, so the retry flags, rescan count and troubleshooting
 * state persist across calls until they are reset.
 */
@Singleton
public class CardReaderSetupController {
    /**
     * The what value used for the location timeout message; unregister removes it from both
     * handlers so no timeout fires after a flow has ended.
     */
    private static final int TIMEOUT_MESSAGE = 0;
    /**
     * If no location status callback consumes the timeout message within 15 seconds, the flow
     * fails with LOCATION_DISABLED.
     */
    private static final long LOCATION_STATUS_RESPONSE_TIMEOUT_MS = 15_000;
    private final EventBusWrapper mEventBusWrapper;
    /**
     * This is called when the device is not found in a certain amount of time
     */
    private final Handler mDetectionTimeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    };
    /**
     * Also carries the runnable that requests location status, so the timeout and the status check
     * are queued on the same handler.
     */
    private final Handler mLocationTimeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            reportFailure(CardReaderResultEvent.Result.LOCATION_DISABLED);
        }
    };
    private final ReaderConfigurationModel mReaderConfigurationModel;
    @NonNull
    private final CardReaderHelper mCardReaderHelper;
    @NonNull
    private final ReaderPreferencesManager mReaderPreferencesManager;
    @NonNull
    private final ReaderQualityIndicatorEventHandler mQualityEventHandler;
    @NonNull
    private final LocationManager mLocationManager;
    @NonNull
    private final UsbDiscoveryController mUsbDiscoveryController;
    @NonNull
    private final Analytics mAnalyticsTracker;
    @NonNull
    private final ReaderObservabilityAdapterApi mObservabilityAdapter;
    @NonNull
    private final CardReaderBTSmartDiscoveryController mCardReaderBTSmartDiscoveryController;
    @NonNull
    private final GetNextTroubleshootingStepUseCase mGetNextTroubleshootingStepUseCase;
    @NonNull
    private final SoloUsbIdentifier mSoloUsbIdentifier;
    /**
     * Set in onCardReaderReady when the ready device is a PIN+ device, and cleared by
     * handleEndOfSession and on each Bluetooth selection; onCardReaderError treats a null here as
     * an unexpected event.
     */
    @Nullable
    public PinPlusReaderDevice mPinPlusReaderDevice;
    @NonNull
    public BluetoothHelper mBluetoothHelper;
    @NonNull
    public ReaderCoreManager mReaderCoreManager;
    /**
     * Stays null until device info is parsed; startDeviceScan clears it, and isDeviceFound relies
     * on it to decide success in onCardReaderResponse.
     */
    @Nullable
    private CardReaderDeviceInfo mCardReaderDeviceInfo;
    /**
     * Permits one automatic retry per flow: the first detection error sets it and retries, the
     * second gives up.
     */
    private boolean mHasRetriedDetection;
    /**
     * Set by reader error code 10; it makes the next detection error give up at once instead of
     * retrying.
     */
    private boolean mIsDeviceInfoInvalid;
    /**
     * Boxed, so it stays null until a Bluetooth device is selected; isPinPlusLiteSelected can
     * return null.
     */
    private Boolean mIsPinPlusLiteSelected;
    private ConnectionMode mConnectionMode;

    /**
     * Incremented only by onRescanBtnClicked and set back to zero by resetTroubleshootingFlow.
     */
    private int mRescanCount;
    private int mDiscoveryLeftButtonStringId = R.string.sumup_btn_rescan;

    private SingleLiveEvent<TroubleshootingData> mShowTroubleshooting = new SingleLiveEvent<>();
    @NonNull
    private TroubleshootingStep mTroubleshootingStep = TroubleshootingStep.READER_SELECTION;
    @NonNull
    private TroubleshootingCaller mTroubleshootingCaller = TroubleshootingCaller.SETUP;

    // weak reference so the controller does not keep the activity alive
    private WeakReference<Activity> mActivityReference;
    /**
     * Identifies the troubleshooted reader by type and serial suffix; a different value on
     * selection restarts the troubleshooting flow.
     */
    @Nullable
    private TroubleshootedReader mSelectedTroubleshootedReader;
    @Nullable
    private Reader.Type mSelectedReaderType;

    private static final int MAX_RESCAN_ATTEMPT_BEFORE_TROUBLESHOOTING = 1;

    /**
     * Only stores dependencies; bus registration happens later, when detection starts.
     */
    @Inject
    public CardReaderSetupController(@NonNull BluetoothHelper bluetoothHelper,
                              @NonNull ReaderCoreManager readerCoreManager,
                              @NonNull ReaderConfigurationModel readerConfigurationModel,
                              @NonNull CardReaderHelper cardReaderHelper,
                              @NonNull ReaderPreferencesManager readerPreferencesManager,
                              @NonNull ReaderQualityIndicatorEventHandler qualityEventHandler,
                              @NonNull LocationManager locationManager,
                              @NonNull UsbDiscoveryController usbDiscoveryController,
                              @NonNull Analytics analyticsTracker,
                              @NonNull ReaderObservabilityAdapterApi observabilityAdapter,
                              @NonNull CardReaderBTSmartDiscoveryController cardReaderBTSmartDiscoveryController,
                              @NonNull GetNextTroubleshootingStepUseCase getNextTroubleshootingStepUseCase,
                              @NonNull EventBusWrapper eventBusWrapper,
                              @NonNull SoloUsbIdentifier soloUsbIdentifier
    ) {
        mBluetoothHelper = bluetoothHelper;
        mReaderCoreManager = readerCoreManager;
        mReaderConfigurationModel = readerConfigurationModel;
        mCardReaderHelper = cardReaderHelper;
        mReaderPreferencesManager = readerPreferencesManager;
        mQualityEventHandler = qualityEventHandler;
        mLocationManager = locationManager;
        mUsbDiscoveryController = usbDiscoveryController;
        mAnalyticsTracker = analyticsTracker;
        mObservabilityAdapter = observabilityAdapter;
        mCardReaderBTSmartDiscoveryController = cardReaderBTSmartDiscoveryController;
        mGetNextTroubleshootingStepUseCase = getNextTroubleshootingStepUseCase;
        mEventBusWrapper = eventBusWrapper;
        mSoloUsbIdentifier = soloUsbIdentifier;
    }

    /**
     * The activity is passed to the location status check in startDeviceScan; if it has been
     * collected by then, null is passed.
     */
    public void setActivityReference(@NonNull Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    public boolean isAirTroubleshootingEnabled() {
        // True only when a saved Air reader exists and the user's current selection is also Air;
        // forgetSelectedReaderType turns this false.
        if (mCardReaderHelper.isAirReaderSaved() && mSelectedReaderType == Reader.Type.AIR) {
            return true;
        }
        return false;
    }

    @Nullable
    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public int getDiscoveryLeftButtonStringId() {
        return mDiscoveryLeftButtonStringId;
    }

    public LiveData<TroubleshootingData> getShowTroubleshooting() {
        return mShowTroubleshooting;
    }

    /**
     * Troubleshooting is prepared before the reader is saved, and the reader is saved before
     * detection, because startCardReaderDetection decides on discovery from the saved reader. The
     * PIN+ device is cleared so that one from an earlier session is not reused.
     */
    public void onBtSmartDeviceSelected(@NonNull ScannedCardReaderDevice device) {
        mIsPinPlusLiteSelected = false;

        prepareTroubleshootingForSelectedReader(device);

        mSelectedReaderType = device.getReaderType();

        final Reader reader = new Reader(
            device.getReaderType(),
            device.getAddress(),
            device.getName(),
            device.getServiceUUID(),
            ConnectionMode.BLUETOOTH_SMART
        );
        mReaderPreferencesManager.setReader(reader);
        mPinPlusReaderDevice = null;
        startCardReaderDetection(ConnectionMode.BLUETOOTH_SMART);
    }

    /**
     * Saves a SOLO reader with no address, name or UUID and hands discovery to
     * UsbDiscoveryController; no detection is started here.
     */
    public void onUsbInterfaceSelected() {
        mReaderPreferencesManager.setReader(new Reader(Reader.Type.SOLO, null, null, null, ConnectionMode.CABLE));
        mUsbDiscoveryController.discover();
    }

    public boolean isMaxRescanCountReached() {
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            return false;
        }
        // MAX_RESCAN_ATTEMPT_BEFORE_TROUBLESHOOTING is 1, so this needs at least two rescan
        // clicks: a count of 1 gives false and a count of 2 gives true.
        if (mRescanCount > MAX_RESCAN_ATTEMPT_BEFORE_TROUBLESHOOTING) {
            return true;
        } else {
            return false;
        }
    }

    public void setConnectionMode(@NonNull ConnectionMode mode) {
        mConnectionMode = mode;
    }

    public void forgetSelectedReaderType() {
        mSelectedReaderType = null;
    }

    /**
     * Besides leaving the bus, it cancels pending TIMEOUT_MESSAGE entries on both handlers, so a
     * timeout cannot report a failure after a result has been posted.
     */
    public void unregister() {
        mEventBusWrapper.unregister(this);
        mDetectionTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
        mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mCardReaderDeviceInfo;
    }

    public Boolean isPinPlusLiteSelected() {
        return mIsPinPlusLiteSelected;
    }

    private void onDetectionError() {
        Log.e("onDetectionError()");

        // Cable detection gets no retry and fails straight away with USB_NOT_RESPONDING.
        if (mConnectionMode == ConnectionMode.CABLE) {
            reportFailure(CardReaderResultEvent.Result.USB_NOT_RESPONDING);
            return;
        }


        // Example: a first not-found event with both flags false takes the retry branch and sets
        // mHasRetriedDetection; a second one lands here and reports FAILURE. An error with code 10
        // sets mIsDeviceInfoInvalid, so it also lands here without retrying.
        if (mHasRetriedDetection || mIsDeviceInfoInvalid) {
            Log.e("Retried already, giving up");
            mHasRetriedDetection = false;
            mIsDeviceInfoInvalid = false;
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        } else {
            // reportRetry unregisters, and startCardReaderDetection registers again below, so the
            // subscription is rebuilt for the new attempt.
            reportRetry();
            mHasRetriedDetection = true;
            // The failed attempt's quality event is closed as a failure before the retry starts.
            finishQualityIndicatorEvent(CardReaderResultEvent.Result.FAILURE);
            // Drops any still-queued discovery or detection runnables from the previous attempt so
            // detectCardReader is not run twice.
            mDetectionTimeoutHandler.removeCallbacksAndMessages(null);
            startCardReaderDetection(mConnectionMode);
        }
    }

    private void reportRetry() {
        unregister();
        mEventBusWrapper.postEvent(new PinPlusConnectionRetryEvent());
    }

    private void finishQualityIndicatorEvent(CardReaderResultEvent.Result result) {
        // The tag sent depends only on result.isSuccess(), so every non-success result is recorded
        // under the same failure tag.
        if (result.isSuccess()) {
            mQualityEventHandler.finishAndSend("pinplus#setup#success");
        } else {
            mQualityEventHandler.finishAndSend("pinplus#setup#failure");
        }
    }

    private void startCardReaderDetection(@NonNull final ConnectionMode mode) {
        // Registration comes first so events raised by detectCardReader are not missed.
        register();
        // only cancel discovery when a bluetooth-capable reader is saved
        if (mCardReaderHelper.isAirOrSoloOr3gFamilyReaderSaved()) {
            // cancel any ongoing bluetooth discovery before detecting the device
            mDetectionTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothHelper.cancelDiscovery();
                    mDetectionTimeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mReaderCoreManager.detectCardReader(mode);
                        }
                    }, 500);
                }
            }, 1000);
            mBluetoothHelper.startDiscovery();
        } else {
            // Readers outside those families skip discovery and are detected immediately.
            mReaderCoreManager.detectCardReader(mode);
        }
    }

    public void handleEndOfSession() {
        mReaderCoreManager.handleEndOfSession();
        // Clearing the device makes a later error event count as unexpected in onCardReaderError.
        mPinPlusReaderDevice = null;
    }

    /**
     * Handles the answer to the deviceInfo() request made in onCardReaderReady: it reads the
     * parsed info from the device, then stores the firmware versions and serial number in
     * preferences. A parse failure ends the flow with FAILURE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderDeviceInfo(CardReaderDeviceInfoEvent event) {

        try {
            mCardReaderDeviceInfo = mPinPlusReaderDevice.getDeviceInfo();
            mReaderPreferencesManager.setSavedReaderMainSoftwareVersion(mCardReaderDeviceInfo.getFirmwareVersionString());
            mReaderPreferencesManager.setSavedReaderBluetoothSoftwareVersion(mCardReaderDeviceInfo.getBluetoothFirmwareVersion());
            mReaderPreferencesManager.setDeviceSerialNumber(mCardReaderDeviceInfo.getSerialNumber());
        } catch (CardReaderParseErrorException exception) {
            Log.e("Error parsing device, probably in protected mode");
            reportFailure(CardReaderResultEvent.Result.FAILURE);
            return;
        }

        // PIN+ -> show the default message on the reader unless it is a born device
        if (mCardReaderHelper.isPinPlusFamilyReaderSaved()) {
            // A born device reports success now. Otherwise the default message is shown, and
            // success waits for a CardReaderResponseEvent, which onCardReaderResponse turns into a
            // result.
            if (mPinPlusReaderDevice.getPinPlusDeviceInfo().isBornDevice()) {
                reportConnectionResult(CardReaderResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
            } else {
                mReaderCoreManager.showDefaultMessageOnPinPlusDevice();
            }
        } else {
            // other readers -> directly report the connection result
            reportConnectionResult(CardReaderResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderResponse(final CardReaderResponseEvent event) {
        // Succeeds only if device info was parsed earlier in this flow; a response without it
        // reports FAILURE.
        if (isDeviceFound()) {
            reportConnectionResult(CardReaderResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        } else {
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    }

    private boolean isDeviceFound() {
        return mCardReaderDeviceInfo != null;
    }

    private void reportFailure(CardReaderResultEvent.Result result) {
        // Ending the session first also clears mPinPlusReaderDevice, and the result always carries
        // null device info.
        handleEndOfSession();

        reportConnectionResult(result, null);
    }

    private void reportConnectionResult(final CardReaderResultEvent.Result result,
                                        final CardReaderDeviceInfo deviceInfo) {
        // Unregisters before posting, so this controller handles no further reader events for a
        // finished flow.
        unregister();

        mEventBusWrapper.postStickyEvent(new CardReaderConnectionResultEvent(result, deviceInfo));

        // The retry flags are reset here so the next flow starts with a fresh retry allowance,
        // whichever path reported the result.
        mHasRetriedDetection = false;
        mIsDeviceInfoInvalid = false;

        finishQualityIndicatorEvent(result);
    }

    private void register() {
        // A repeated registration throws EventBusException, which is caught and only logged, so
        // register can be called again while already registered.
        try {
            mEventBusWrapper.register(this);
        } catch (EventBusException e) {
            Log.w("PinPlusSetupController already registered on bus");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(final CardReaderErrorEvent event) {
        // An error with no PIN+ device known ends the flow at once, without the retry logic.
        if (mPinPlusReaderDevice == null) {
            Log.e("Unexpected event" + event);
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        } else {
            // Error code 10 flags the device info as invalid and logs an observability event with
            // the saved reader type name; the flag then makes onDetectionError give up.
            if (event.getReaderError().getErrorCode() == 10) {
                mIsDeviceInfoInvalid = true;
                final HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("reader_type", mReaderPreferencesManager.getSavedReaderType()
                    .name());
                mObservabilityAdapter.logEvent("invalid_device_info", eventMap);
            }
            onDetectionError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(CardReaderReadyEvent cardReaderReadyEvent) {
        CardReaderDevice device = cardReaderReadyEvent.getDevice();

        // Only PIN+ devices are accepted; the info request's answer arrives later as a
        // CardReaderDeviceInfoEvent.
        if (device instanceof PinPlusReaderDevice) {
            mPinPlusReaderDevice = (PinPlusReaderDevice) device;
            mPinPlusReaderDevice.deviceInfo();
        } else {
            Log.e("Not a PIN+ device");
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(@NonNull CardReaderNotFoundEvent event) {
        // Shares the error path, so a missing reader gets the same single retry as a reader error.
        onDetectionError();
    }

    private void prepareTroubleshootingForSelectedReader(@NonNull ScannedCardReaderDevice scannedCardReaderDevice) {
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            return;
        }
        // The reader's identity is its type plus the serial suffix taken from its name, so
        // reselecting the same physical reader matches and keeps the current step and rescan
        // count.
        TroubleshootedReader newlySelectedReader =
            new TroubleshootedReader(
                scannedCardReaderDevice.getReaderType(),
                com.fenvevo.reader.core.CardReaderHelper.getSerialSuffix(scannedCardReaderDevice.getName())
            );
        if (isSelectedReaderDifferentOrNull(newlySelectedReader)) {
            resetTroubleshootingFlow();
            initTroubleshootingDataForSelectedReader(newlySelectedReader);
        }
    }

    public void onEmptyScanResult() {
        showTroubleshooting();
    }

    public void onConnectionAttemptFailed() {
        showTroubleshooting();
    }

    /**
     * True on the first selection, when nothing has been selected yet, or when type or serial
     * suffix differ, as decided by TroubleshootedReader.equals.
     */
    private boolean isSelectedReaderDifferentOrNull(@NonNull TroubleshootedReader newlySelectedReader) {
        return mSelectedTroubleshootedReader == null || !mSelectedTroubleshootedReader.equals(newlySelectedReader);
    }

    private void initTroubleshootingDataForSelectedReader(@NonNull TroubleshootedReader troubleshootedReader) {
        // reset previous flow
        mTroubleshootingStep = TroubleshootingStep.READER_NOT_FOUND;
        // save newly set troubleshootedReader
        mSelectedTroubleshootedReader = troubleshootedReader;
    }

    public void showTroubleshooting() {
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            // With the feature off, observers still get a value, but it is null, so they must
            // handle null.
            mShowTroubleshooting.postValue(null);
            return;
        }
        // postValue delivers the data on the main thread; the step, caller and reader are sent as
        // they stand at this call.
        mShowTroubleshooting.postValue(new TroubleshootingData(
            mTroubleshootingStep,
            mTroubleshootingCaller,
            mSelectedTroubleshootedReader
        ));

    }

    public void onReaderTroubleshootingActivityResult(@Nullable Intent resultData) {
        // handle only when the feature is enabled
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            return;
        }
        if (resultData != null) {
            // The reader from the result replaces the stored one and becomes null if the extra is
            // absent, which then stops the step from advancing below.
            mSelectedTroubleshootedReader =
                (TroubleshootedReader) resultData.getSerializableExtra("EXTRA_TROUBLESHOOTED_READER");
            if (resultData.getBooleanExtra(
                "EXTRA_TROUBLESHOOTING_FLOW_COMPLETED",
                false
            )) {
                // A completed flow resets the count, button label, reader and step, and skips the
                // step advance.
                resetTroubleshootingFlow();
                return;
            }
        }
        // flow is not completed, move on to the next troubleshooting step
        if (mSelectedTroubleshootedReader != null) {
            // A null intent also reaches here and advances the step for the reader already stored.
            mTroubleshootingStep = mGetNextTroubleshootingStepUseCase.invoke(mTroubleshootingStep);
        }
    }

    private void resetTroubleshootingFlow() {
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            return;
        }
        // Resetting the count also restores the rescan label, so isMaxRescanCountReached returns
        // false until two more clicks.
        mRescanCount = 0;
        mDiscoveryLeftButtonStringId = R.string.sumup_btn_rescan;
        mSelectedTroubleshootedReader = null;
        // reset the troubleshootingStep to the reader selection by default
        mTroubleshootingStep = TroubleshootingStep.READER_SELECTION;
    }

    public void onRescanBtnClicked() {
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            return;
        }
        mRescanCount++;
        // Example: from zero, one click makes the count 1, which meets the limit of 1 and switches
        // the label to the not-my-reader text; the else branch is never reached while the limit
        // stays at 1.
        if (mRescanCount >= MAX_RESCAN_ATTEMPT_BEFORE_TROUBLESHOOTING) {
            mDiscoveryLeftButtonStringId = R.string.sumup_btn_not_my_reader;
        } else {
            mDiscoveryLeftButtonStringId = R.string.sumup_btn_rescan;
        }
    }

    public void onDestroy() {
        // Only troubleshooting state is reset here; bus registration and pending timeouts are left
        // to unregister.
        resetTroubleshootingFlow();
    }

    public void startDeviceScan(@NonNull final ConnectionMode mode,
                                boolean skipConnectionSearch) {
        // Each scan forgets the previous device, starts a new quality event and clears stored
        // info, so a stale result cannot count as found.
        mReaderCoreManager.forgetDevice();
        mQualityEventHandler.start();
        mCardReaderDeviceInfo = null;
        if (skipConnectionSearch) {
            startCardReaderDetection(mode);
        } else {
            switch (mode) {
                case BLUETOOTH_SMART:
                    final Activity activity = mActivityReference != null ? mActivityReference.get() : null;
                    // The timeout is queued before the status request so the callback can tell
                    // from hasMessages whether it is still in time.
                    mLocationTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, LOCATION_STATUS_RESPONSE_TIMEOUT_MS);
                    mLocationTimeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLocationManager.areLocationServicesEnabled(new LocationManager.LocationStatusListener() {
                                                                            @Override
                                                                            public void onStatus(boolean isLocationServiceEnabled, boolean hasPermission) {
                                                                                // Message may have already been executed and cancelled as we go asynchronous
                                                                                if (!mLocationTimeoutHandler.hasMessages(TIMEOUT_MESSAGE)) {
                                                                                    return;
                                                                                }
                                                                                // Removing the timeout here means the handler cannot
                                                                                // also report LOCATION_DISABLED for this same
                                                                                // request.
                                                                                mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
                                                                                if (!isLocationServiceEnabled) {
                                                                                    // location services are disabled
                                                                                    reportFailure(CardReaderResultEvent.Result.LOCATION_DISABLED);
                                                                                } else {
                                                                                    // Scanning and its tracking start only after
                                                                                    // location services are confirmed enabled;
                                                                                    // hasPermission is not checked here.
                                                                                    mCardReaderBTSmartDiscoveryController.startScan();
                                                                                    ReaderMonitoringTracking.trackScanStartedSetup(mAnalyticsTracker);
                                                                                }
                                                                            }
                                                                        }, activity
                            );
                        }
                    });

                    break;

                case CABLE:
                    // Without a connected USB device no detection starts, and a
                    // UsbConnectionFailedEvent with NO_USB_DEVICE is posted instead of a
                    // connection result.
                    if (mSoloUsbIdentifier.isAnyUsbDeviceConnected()) {
                        startCardReaderDetection(mode);
                    } else {
                        mEventBusWrapper.postEvent(new UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.NO_USB_DEVICE));
                    }
                    break;

                default:
                    // Any mode other than BLUETOOTH_SMART or CABLE fails loudly here, unless
                    // skipConnectionSearch was true.
                    throw new IllegalStateException("Unknown connection mode " + mode);
            }
        }
    }

    public void abortBtScan(@NonNull CardReaderBTSmartDiscoveryController.ScanAbortListener scanAbortListener) {
        // Hands the abort to the Bluetooth Smart discovery controller, which tells the given
        // listener.
        mCardReaderBTSmartDiscoveryController.abortScan(scanAbortListener);
    }
}
