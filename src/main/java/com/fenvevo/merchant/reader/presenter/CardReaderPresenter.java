/*
 * Runs the card-reader side of a checkout screen. It decides whether reader setup is needed and
 * searches for the saved reader over Bluetooth or USB. When the reader is not found it retries or
 * hands off to setup or troubleshooting. Once a reader is ready it runs an optional tip step,
 * reads device info and starts the EMV transaction. Callers call setupCardReaderPresenter first,
 * then init, onStart and initDetection; reader outcomes arrive as main-thread event-bus events
 * routed by onCardReaderEvent. A few flags, the detected device, a retry counter and a stopwatch
 * decide which path each event takes and what the ReadCardUI shows.
 */
package com.fenvevo.merchant.reader.presenter;

import android.content.Intent;
import android.os.Handler;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationHelper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.TipOnCardReaderHelper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.reader.cardreader.events.EnterTipResultEvent;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.events.CardReaderBTScanResultEvent;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.EmvCancelReason;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.Reader;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.merchant.reader.tracking.ReaderCheckoutTracking;
import com.fenvevo.merchant.reader.tracking.ReaderCompatibilityTracking;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingData;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetNextTroubleshootingStepUseCase;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardUI;
import com.fenvevo.merchant.reader.util.BluetoothUtils;
import com.fenvevo.merchant.reader.util.FeatureUtils;
import com.fenvevo.merchant.reader.util.Utils;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderError;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderError;
import com.fenvevo.reader.core.pinplus.model.PinPlusDeviceInfo;

import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardReaderPresenter {

    /**
     * Battery percentage at or below which a PinPlusReaderDevice reading counts as low and bumps
     * the persisted low-battery counter in onPinPlusBatteryLevelRead.
     */
    public static final int PINPLUS_MIN_BATTERY_LEVEL = 20;
    /**
     * Retry count at which startDeviceScan switches a PinPlus Bluetooth Smart reader to a
     * Bluetooth rescan. It is compared with ==, so only the retry that makes the counter exactly 2
     * triggers it, unless BluetoothUtils reports that a rescan is required.
     */
    public static final int PINPLUS_NUM_OF_RETRIES_TO_TRY_DISCOVERY = 2;
    /**
     * Cap for error-code-10 retries in handleReaderError: with the counter at 0, 1 and 2 the scan
     * is retried, and at 3 setup opens instead.
     */
    public static final int MAXIMUM_RETRIES = 3;
    /**
     * Stopwatch time in ms after which a not-found event opens troubleshooting instead of
     * retrying; below it the stopwatch is resumed and the scan retried.
     */
    private static final long MINIMUM_TIME_TO_REDIRECT_TO_TROUBLESHOOTING_AUTOMATICALLY = 25_000;
    /**
     * Stopwatch time after which the setup button appears if no reader has become ready.
     */
    private static final long CONNECTION_TIMEOUT_TO_SETUP_BTN_MS = 7_000;
    /**
     * Key under which the screen data carries the messages handed to the EMV transaction.
     */
    private static final String SUPP_INFO_TRANSACTION_MESSAGES = "transaction_messages";
    /**
     * The low-battery dialog shows once the stored counter is above this, that is from the second
     * consecutive low reading on.
     */
    private static final int PINPLUS_MAX_LOW_BATTERY_WARNINGS_ALLOWED = 0;

    /**
     * Each dependency below is injected as a field and is also assigned by the constructor.
     */
    @Inject
    public BluetoothHelper mBluetoothHelper;

    @Inject
    public CardReaderBTSmartDiscoveryController mCardReaderBTSmartDiscoveryController;

    @Inject
    public EmvCardReaderController mEmvCardReaderController;

    @Inject
    public CardReaderPaymentFlowController mCardReaderPaymentFlowController;

    @Inject
    public PaymentController mPaymentController;

    @Inject
    public ReaderCoreManager mReaderCoreManager;

    @Inject
    public CardReaderFirmwareUpdateController mCardReaderFirmwareUpdateController;

    @Inject
    public ReaderPreferencesManager mReaderPreferencesManager;

    @Inject
    public ReaderObservabilityAdapterApi mObservabilityAdapter;

    @Inject
    public Analytics mAnalyticsTracker;

    @Inject
    public CardReaderMetricsHelper mCardReaderMetricsHelper;

    @Inject
    public ReaderCheckoutTracking mReaderCheckoutTracking;

    @Inject
    public CardReaderHelper mCardReaderHelper;

    @Inject
    public LocationManager mLocationManager;

    @Inject
    public ConfigProvider mConfigProvider;

    @Inject
    public TipOnCardReaderHelper mTipOnCardReaderHelper;

    @Inject
    public ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler;

    @Inject
    public PythiaMonitoringLogger mPythiaMonitoringLogger;

    @Inject
    public IdentityModel mIdentityModel;

    @Inject
    public UsbDiscoveryController mUsbDiscoveryController;

    @Inject
    public SoloUsbIdentifier mSoloUsbIdentifier;

    @Inject
    public EventBusWrapper mEventBusWrapper;

    private final GetNextTroubleshootingStepUseCase mGetNextTroubleshootingStepUseCase;
    /**
     * True from initDetection until stopDeviceScan. retryDeviceScan and handleScanResult drop
     * their work while it is false, so a late event cannot restart a scan that was stopped for
     * setup or troubleshooting.
     */
    private boolean mIsConnectionAttemptInProgress;
    /**
     * Set by each retry and cleared by stopDeviceScan and the device-info handler; while it is
     * set, the instruction text asks the user to power on or insert the reader.
     */
    private boolean mIsDetectionRetryInProgress;
    /**
     * Set when init sends the user to setup and cleared by onSetupSuccessful; while it is set,
     * onStart skips the connecting UI and initDetection does nothing.
     */
    private boolean mIsSetupStarted;
    /**
     * One-shot gate armed by onStart and onSetupSuccessful and consumed by initDetection, so each
     * arming starts at most one first scan.
     */
    private boolean mShouldDoDetection;

    private ReadCardUI mReadCardUI;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the presenter; the setup-button runnable touches the UI through it.
     */
    private Handler mHandler = new Handler();
    /**
     * 0 means detection has not started yet; startDeviceDetection stamps it once, and
     * checkout-state reports measure from it.
     */
    private long mDetectionStartTime = 0;

    /**
     * Counts scan retries since the last reset in prepareForReaderSetup; it drives the PinPlus
     * rescan at 2 and the hand-off to setup at MAXIMUM_RETRIES.
     */
    public int mReaderConnectionRetries;

    private CardReaderMetricsHelper.Stopwatch mFragmentStopwatch;
    /**
     * Keeps startFirstDeviceScan from scheduling the button twice, and lets onBackPressed report a
     * failed detection.
     */
    private boolean mSetupButtonIsShown;
    private String mReaderSetUpCaller;
    private boolean mIsTipOnDeviceInProgress;
    /**
     * Guards the "reader_connected" report in the ready-event path; it is only ever set to true,
     * so that path reports at most once per presenter.
     */
    private boolean mIsEventFired;

    private Screen mScreenData;

    private TroubleshootedReader mSelectedTroubleshootedReader;
    /**
     * Advanced by the use case when the troubleshooting screen returns, and reset to
     * READER_NOT_FOUND when its flow completes.
     */
    private TroubleshootingStep mTroubleshootingStep = TroubleshootingStep.READER_NOT_FOUND;
    private TroubleshootingCaller mTroubleshootingCaller = TroubleshootingCaller.CHECKOUT;
    /**
     * Device from the last ready event. onStop clears it unless an EMV transaction is running, and
     * the battery, type and device-info code read it.
     */
    private CardReaderDevice mDetectedDevice;

    /**
     * Posted by startFirstDeviceScan and cancelled in onDeviceReady and unregister, so the button
     * appears only if no reader became ready in time.
     */
    private Runnable mShowSetupButtonRunnable = new Runnable() {
        @Override
        public void run() {
            mSetupButtonIsShown = true;
            mReadCardUI.showReaderSetupButton(true);
        }
    };
    @Inject
    public RemoteConfig mRemoteConfig;

    /**
     * Only stores the dependencies; setupCardReaderPresenter must still run before the UI, screen
     * data or stopwatch are used.
     */
    @Inject
    public CardReaderPresenter(final BluetoothHelper bluetoothHelper,
                               final CardReaderBTSmartDiscoveryController cardReaderBTSmartDiscoveryController,
                               final EmvCardReaderController emvCardReaderController,
                               final CardReaderPaymentFlowController cardReaderPaymentFlowController,
                               final PaymentController paymentController,
                               final ReaderCoreManager readerCoreManager,
                               final CardReaderFirmwareUpdateController cardReaderFirmwareUpdateController,
                               final ReaderPreferencesManager readerPreferencesManager,
                               final ReaderObservabilityAdapterApi observabilityAdapter,
                               final Analytics analyticsTracker,
                               final CardReaderMetricsHelper cardReaderMetricsHelper,
                               final ReaderCheckoutTracking readerCheckoutTracking,
                               final CardReaderHelper cardReaderHelper,
                               final LocationManager locationManager,
                               final ConfigProvider configProvider,
                               final TipOnCardReaderHelper tipOnCardReaderHelper,
                               final ReaderQualityIndicatorEventHandler readerQualityIndicatorEventHandler,
                               final PythiaMonitoringLogger pythiaMonitoringLogger,
                               final IdentityModel identityModel,
                               final UsbDiscoveryController usbDiscoveryController,
                               final EventBusWrapper eventBusWrapper,
                               final GetNextTroubleshootingStepUseCase getNextTroubleshootingStepUseCase,
                               final SoloUsbIdentifier soloUsbIdentifier) {
        mBluetoothHelper = bluetoothHelper;
        mCardReaderBTSmartDiscoveryController = cardReaderBTSmartDiscoveryController;
        mEmvCardReaderController = emvCardReaderController;
        mCardReaderPaymentFlowController = cardReaderPaymentFlowController;
        mPaymentController = paymentController;
        mReaderCoreManager = readerCoreManager;
        mCardReaderFirmwareUpdateController = cardReaderFirmwareUpdateController;
        mReaderPreferencesManager = readerPreferencesManager;
        mObservabilityAdapter = observabilityAdapter;
        mAnalyticsTracker = analyticsTracker;
        mCardReaderMetricsHelper = cardReaderMetricsHelper;
        mReaderCheckoutTracking = readerCheckoutTracking;
        mCardReaderHelper = cardReaderHelper;
        mLocationManager = locationManager;
        mConfigProvider = configProvider;
        mTipOnCardReaderHelper = tipOnCardReaderHelper;
        mReaderQualityIndicatorEventHandler = readerQualityIndicatorEventHandler;
        mPythiaMonitoringLogger = pythiaMonitoringLogger;
        mIdentityModel = identityModel;
        mUsbDiscoveryController = usbDiscoveryController;
        mEventBusWrapper = eventBusWrapper;
        mGetNextTroubleshootingStepUseCase = getNextTroubleshootingStepUseCase;
        mSoloUsbIdentifier = soloUsbIdentifier;
    }

    /**
     * Binds the view and the server-driven screen data and creates a fresh stopwatch; init,
     * onStart and every event handler dereference these, so this must run first.
     */
    public void setupCardReaderPresenter(final ReadCardUI readCardUI,
                                         final Screen screenData) {
        mReadCardUI = readCardUI;
        mScreenData = screenData;
        mFragmentStopwatch = new CardReaderMetricsHelper.Stopwatch();
    }

    /**
     * Picks how to look for the reader. Example: a PinPlus Bluetooth Smart reader whose counter
     * has just reached 2 takes the rescan branch. That branch is skipped while reader core
     * detection is already running, leaving the next scan result or error event to drive what
     * follows.
     */
    public void startDeviceScan() {
        if (mCardReaderHelper.isSoloReaderSavedWithUsbSelected(mReaderPreferencesManager)) {
            if (mUsbDiscoveryController.isPermissionGranted()) {
                startDeviceDetection();
            } else {
                // Without USB permission, the setup screen opens instead of detection.
                startSetup();
            }
        } else if (mCardReaderHelper.isBluetoothReaderSelected() && !isBluetoothEnabled()) {
            // Only a prompt here; no scan is started while Bluetooth is off.
            mReadCardUI.promptForBluetooth();
        } else if (mCardReaderHelper.isPinPlusBtSmartSelected()
                && (mReaderConnectionRetries == PINPLUS_NUM_OF_RETRIES_TO_TRY_DISCOVERY
                || BluetoothUtils.isBTRescanRequiredForDevice())) {
            // In case BT device was not found on second try, try BT scan.
            if (!mReaderCoreManager.isDetectionInProgress()) {
                startPinPlusBTRescan();
                ReaderMonitoringTracking.trackScanStartedPinPlusRetry(mAnalyticsTracker);
            }
        } else {
            startDeviceDetection();
        }
    }

    /**
     * Handles the troubleshooting screen's result, and only when the troubleshooting feature flag
     * is on. The reader extra replaces the stored reader even when it is absent. A new-setup
     * request stops scanning and opens setup; a completed flow resets the step and returns;
     * otherwise the step advances for the next launch whenever a reader is known.
     */
    public void onTroubleshootingActivityResult(Intent data) {
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) return;
        if (data != null) {
            mSelectedTroubleshootedReader = (TroubleshootedReader) data.getSerializableExtra(
                    "EXTRA_TROUBLESHOOTED_READER");
            if (data.getBooleanExtra("EXTRA_NEW_SETUP_REQUIRED", false)) {
                prepareForReaderSetup();
            }
            if (data.getBooleanExtra("EXTRA_TROUBLESHOOTING_FLOW_COMPLETED", false)) {
                resetTroubleshootingFlow();
                return;
            }
        }
        if (mSelectedTroubleshootedReader != null) {
            mTroubleshootingStep = mGetNextTroubleshootingStepUseCase.invoke(mTroubleshootingStep);
        }
    }

    /**
     * Rebuilds the troubleshooted reader from the saved reader type and the serial suffix of the
     * saved reader name, and restarts the steps at READER_NOT_FOUND.
     */
    private void resetTroubleshootingFlow() {
        if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) return;
        mSelectedTroubleshootedReader = new TroubleshootedReader(
                mReaderPreferencesManager.getSavedReaderType(),
                com.fenvevo.reader.core.CardReaderHelper.getSerialSuffix(mReaderPreferencesManager.getSavedReaderName())
        );
        mTroubleshootingStep = TroubleshootingStep.READER_NOT_FOUND;
    }

    /**
     * Entry point for a user-reported connectivity problem. It reports the manual start with the
     * not-found count and stopwatch time. It then chooses the flagged troubleshooting flow first,
     * then air troubleshooting when isAirTroubleshootingEnabled, and otherwise setup tagged with
     * caller "checkout_sos".
     */
    public void handleConnectivityIssue() {
        fireCheckoutReaderStateEvent("troubleshooting_started_manually");
        mReaderCheckoutTracking.trackReaderCheckoutEvent(
                "troubleshooting_started_manually",
                isAirTroubleshootingEnabled(),
                mCardReaderMetricsHelper.getReaderNotFoundEventCount(),
                mFragmentStopwatch.stopAndRead());
        if (FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            prepareForReaderTroubleshooting();
        } else if (isAirTroubleshootingEnabled()) {
            prepareForAirTroubleshooting();
        } else {
            setReaderSetUpCaller("checkout_sos");
            prepareForReaderSetup();
        }
    }

    /**
     * Stops scanning, then, once the Bluetooth scan abort is confirmed, hides the troubleshooting
     * menu and opens troubleshooting. When setup is not required, the reader is rebuilt from saved
     * preferences; otherwise whatever reader the last troubleshooting result left, possibly null,
     * is passed on.
     */
    private void prepareForReaderTroubleshooting() {
        stopDeviceScan(new CardReaderBTSmartDiscoveryController.ScanAbortListener() {
            @Override
            public void onScanAborted() {
                mReadCardUI.hideTroubleshootingMenuItem();
                mSetupButtonIsShown = false;
                if (!isSetupRequired()) {
                    mSelectedTroubleshootedReader = new TroubleshootedReader(
                            mReaderPreferencesManager.getSavedReaderType(),
                            com.fenvevo.reader.core.CardReaderHelper.getSerialSuffix(
                                    mReaderPreferencesManager.getSavedReaderName())
                    );
                }
                mReadCardUI.startTroubleshooting(new TroubleshootingData(
                        mTroubleshootingStep,
                        mTroubleshootingCaller,
                        mSelectedTroubleshootedReader
                ));
            }
        });
    }

    /**
     * Resets the retry counter so detection after setup starts from zero, and opens setup only
     * inside the scan-abort callback.
     */
    private void prepareForReaderSetup() {
        mReaderConnectionRetries = 0;
        stopDeviceScan(new CardReaderBTSmartDiscoveryController.ScanAbortListener() {
            @Override
            public void onScanAborted() {
                startSetup();
            }
        });
    }

    private void prepareForAirTroubleshooting() {
        stopDeviceScan(new CardReaderBTSmartDiscoveryController.ScanAbortListener() {
            @Override
            public void onScanAborted() {
                mReadCardUI.hideTroubleshootingMenuItem();
                mSetupButtonIsShown = false;
                mReadCardUI.startTroubleshooting(
                        mReadCardUI.shouldShowLongTroubleshooting() ?
                                BtTroubleshootingActivity.Mode.LONG :
                                BtTroubleshootingActivity.Mode.SHORT);
            }
        });
    }

    /**
     * Routes a reader error. With isSoloReaderSavedWithUsbSelected, a transport disconnect cancels
     * the checkout and a transport error opens setup. Error code 10 is retried until
     * mReaderConnectionRetries reaches MAXIMUM_RETRIES and then opens setup; any other error is
     * retried with no cap here.
     */
    private void handleReaderError(final String readerErrorName, final int errorCode) {
        Log.v("handleReaderError() - name: " + readerErrorName + ", errorCode: " + errorCode);
        if (mCardReaderHelper.isSoloReaderSavedWithUsbSelected(mReaderPreferencesManager) &&
                CardReaderError.TRANSPORT_DISCONNECTED.name().equals(readerErrorName)) {
            mReadCardUI.cancelCheckout();
        } else if (mCardReaderHelper.isSoloReaderSavedWithUsbSelected(mReaderPreferencesManager) &&
                CardReaderError.TRANSPORT_ERROR.name().equals(readerErrorName)) {
            startSetup();
        } else if (errorCode == 10) {
            // no reader found
            if (mReaderConnectionRetries < MAXIMUM_RETRIES) {
                retryDeviceScan();
            } else {
                startSetup();
            }
        } else {
            retryDeviceScan();
        }
    }

    /**
     * Restarts the search after a failure, returning at once if the attempt has been stopped. It
     * forgets the device and marks a retry, which changes the instruction text. It bumps the
     * counter before startDeviceScan so the PinPlus rescan check sees the new value, then reports
     * a failed detection.
     */
    private void retryDeviceScan() {
        if (!mIsConnectionAttemptInProgress) {
            return;
        }
        mReaderCoreManager.forgetDevice();
        mIsDetectionRetryInProgress = true;
        mReaderConnectionRetries++;
        startDeviceScan();

        ReaderCompatibilityTracking.trackDetectionEvent(mAnalyticsTracker,
                mCardReaderHelper,
                mReaderPreferencesManager,
                "failed",
                LocationHelper.hasGoogleLocationServicesAPI(),
                mLocationManager.hasRecentLocation());
    }

    /**
     * Sets the title, picture and instruction text for a screen state; CONNECTING_TO_READER passes
     * drawable 0 when no reader type is saved.
     */
    private void updateCardUi(final State screenState) {
        Log.d("updateCardUi() called with: state = [" + screenState + "]");
        switch (screenState) {
            case CONNECTING_TO_READER:
                mReadCardUI.updateTitle(Utils.getString(R.string.sumup_reader_connecting_title));
                // No reader saved yet (first use): no reader picture.
                mReadCardUI.showConnectingToReader(mReaderPreferencesManager.getSavedReaderType() == null ? 0
                        : mReaderPreferencesManager.getSavedReaderType().getSearchingReaderDrawableRes());
                break;
            case TIP_ON_DEVICE:
                mReadCardUI.updateTitle(Utils.getString(R.string.sumup_tipping));
                mReadCardUI.showTipOnDeviceInProgress(R.drawable.solo_tip_on_device);
                break;
            case READER_CONNECTED:
                mReadCardUI.updateTitle(Utils.getString(R.string.sumup_reader_payment));
                mReadCardUI.showTransactionInProgress(mReaderPreferencesManager.getSavedReaderType()
                        .getConnectedReaderDrawableRes());
                break;
            default:
                throw new IllegalStateException("State" + screenState + "not yet handled");
        }
        setInstructionText();
    }

    /**
     * When a compatible SumUp card reader has gone through the detection process
     */
    private void onCardReaderReady() {
        // Only PinPlusReaderDevice is accepted, because the tip and device-info steps cast to it.
        // A pending tip-on-device runs first and its result event later leads to getDeviceInfo;
        // otherwise device info is requested right away.
        if (!(mDetectedDevice instanceof PinPlusReaderDevice)) {
            throw new IllegalStateException("Not a SumUp card reader");
        }
        if (mTipOnCardReaderHelper.getShowTipOnDevice()) {
            doTipOnDevice();
        } else {
            getDeviceInfo();
        }
    }

    /**
     * Shows the connected state and asks the reader for its device info; the answer comes back as
     * a CardReaderDeviceInfoEvent handled by handleCardReaderDeviceInfoEvent.
     */
    private void getDeviceInfo() {
        updateCardUi(State.READER_CONNECTED);
        final PinPlusReaderDevice mPinPlusReaderDevice = (PinPlusReaderDevice) mDetectedDevice;
        mPinPlusReaderDevice.deviceInfo();
    }

    /**
     * Before any device is detected, the text depends only on whether a Bluetooth reader is
     * selected. After detection a single device type is handled, and any other type throws.
     */
    private void setInstructionText() {
        if (getDetectedDeviceType() == null) {
            if (mCardReaderHelper.isBluetoothReaderSelected()) {
                mReadCardUI.setInstructionText(R.string.sumup_reader_connecting_text);
            } else {
                mReadCardUI.setInstructionText(R.string.sumup_card_checkout_insert_and_turn_on_card_reader);
            }
            return;
        }
        switch (getDetectedDeviceType()) {
            case TYPE_SUMUP:
                setInstructionTextForTransaction();
                break;
            default:
                throw new IllegalStateException("Unknown device connected" + getDetectedDeviceType());
        }
    }

    /**
     * Shows the EMV controller's current message if it has one, otherwise a generic processing
     * text.
     */
    public void setEmvProcessingMessage() {
        if (hasEmvMessage()) {
            mReadCardUI.setInstructionText(getEmvMessage());
        } else {
            mReadCardUI.setInstructionText(R.string.sumup_l10n_app_processing);
        }
    }

    private void setInstructionTextForTransaction() {
        if (isEmvTransactionRunning()) {
            setEmvProcessingMessage();
        } else {
            mReadCardUI.setInstructionText(getInstructionTextForTransaction());
        }
    }

    public String getEmvMessage() {
        return mEmvCardReaderController.getEmvMessage();
    }

    /**
     * Tip in progress wins. During a retry, wake-on-Bluetooth readers get the checking text, other
     * Bluetooth readers the power-on text and cable readers the insert text. Otherwise the
     * checking text is used.
     */
    private int getInstructionTextForTransaction() {
        if (mIsTipOnDeviceInProgress) {
            return R.string.sumup_waiting_reader_action;
        } else if (isDetectionRetryInProgress()) {
            if (mCardReaderHelper.isBluetoothReaderSelected()) {
                if (mCardReaderHelper.isWakeOnBtReader(mReaderPreferencesManager)) {
                    return R.string.sumup_l10n_card_checkout_checking_device;
                } else {
                    return R.string.sumup_checkout_power_on_reader;
                }
            } else {
                return R.string.sumup_card_checkout_insert_and_turn_on_card_reader;
            }
        }
        return R.string.sumup_l10n_card_checkout_checking_device;
    }

    /**
     * Starts the tip prompt on the reader with the total amount. The rate array is computed only
     * when smart tipping is off; otherwise null is passed. The outcome arrives as an
     * EnterTipResultEvent.
     */
    private void doTipOnDevice() {
        mIsTipOnDeviceInProgress = true;
        updateCardUi(State.TIP_ON_DEVICE);
        final PinPlusReaderDevice mPinPlusReaderDevice = (PinPlusReaderDevice) mDetectedDevice;
        final int totalTransactionAmount = mTipOnCardReaderHelper.getTotalAmount();
        final int[] calculatedTipRates = !mTipOnCardReaderHelper.shouldDoSmartTipping() ?
                mTipOnCardReaderHelper.getCalculatedRates() : null;
        mPinPlusReaderDevice.tip(totalTransactionAmount, calculatedTipRates);
    }

    private void register() {
        mEventBusWrapper.register(this);
    }

    /**
     * Cancels every pending handler callback, including the setup-button runnable, then leaves the
     * event bus; an IllegalArgumentException from unregistering is swallowed.
     */
    public void unregister() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            mEventBusWrapper.unregister(this);
        } catch (IllegalArgumentException illegalArgumentExceptionIgnored) {
            // not registered
        }
    }

    /**
     * Ends the connection attempt. It forgets the device and clears both attempt flags so late
     * retries and scan results are ignored, then aborts the Bluetooth scan; the listener runs when
     * the abort completes. A failed detection is reported only when a reader setup exists.
     */
    private void stopDeviceScan(final CardReaderBTSmartDiscoveryController.ScanAbortListener scanAbortListener) {
        mReaderCoreManager.forgetDevice();
        mIsConnectionAttemptInProgress = false;
        mIsDetectionRetryInProgress = false;
        mCardReaderBTSmartDiscoveryController.abortScan(scanAbortListener);
        if (!isSetupRequired()) {
            ReaderCompatibilityTracking.trackDetectionEvent(mAnalyticsTracker,
                    mCardReaderHelper,
                    mReaderPreferencesManager,
                    "failed",
                    LocationHelper.hasGoogleLocationServicesAPI(),
                    mLocationManager.hasRecentLocation());
        }
    }

    public void abortBTScan() {
        mCardReaderBTSmartDiscoveryController.abortScan(null);
    }

    /**
     * Records the detection start the first time only, and reports "reader_connected" at once if
     * reader core already holds a connection. It then starts the quality indicator handler and
     * asks reader core to detect using the last saved connection mode; results come back as
     * events.
     */
    private void startDeviceDetection() {
        if (mDetectionStartTime == 0) {
            mDetectionStartTime = System.currentTimeMillis();
        }
        if (mReaderCoreManager.isCardReaderConnected()) {
            fireCheckoutReaderStateEvent("reader_connected");
            mIsEventFired = true;
        }
        mReaderQualityIndicatorEventHandler.start();
        mReaderCoreManager.detectCardReader(mCardReaderHelper.getLastSavedConnectionMode());
    }

    /**
     * Cancels the pending setup button, reports a successful detection and stores the device. It
     * points both the payment flow and payment controllers at the PinPlus reader API before
     * dispatching by type; a single type continues and any other type throws.
     */
    private void onDeviceReady(final CardReaderDevice cardReaderDevice) {
        Log.d("Device ready: \n" + cardReaderDevice.getDeviceInfo());
        mReadCardUI.showReaderSetupButton(false);
        mHandler.removeCallbacks(mShowSetupButtonRunnable);
        ReaderCompatibilityTracking.trackDetectionEvent(mAnalyticsTracker,
                mCardReaderHelper,
                mReaderPreferencesManager,
                "successful",
                LocationHelper.hasGoogleLocationServicesAPI(),
                mLocationManager.hasRecentLocation());

        mDetectedDevice = cardReaderDevice;
        mCardReaderPaymentFlowController.setApi(Directive.Api.TXGW_PINPLUS_READER);
        mPaymentController.setDefaultApi(Directive.Api.TXGW_PINPLUS_READER);
        switch (mDetectedDevice.getDeviceId().getType()) {
            case TYPE_SUMUP:
                onCardReaderReady();
                break;
            default:
                throw new IllegalStateException("Unknown reader type " + mDetectedDevice.getDeviceId().getType());
        }
    }

    /**
     * Returns -1 when no device has been detected.
     */
    public int getBatteryLevel() {
        return mDetectedDevice == null ? -1 : mDetectedDevice.getBatteryLevel();
    }

    /**
     * Acts only during an active attempt. Any found device restarts detection. An empty list posts
     * a TRANSPORT_ERROR event, which returns through onCardReaderEvent and handleReaderError like
     * any other reader error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleScanResult(final CardReaderBTScanResultEvent event) {
        Log.d("handleBluetoothScanResult: " + event);
        if (!mIsConnectionAttemptInProgress) {
            Log.w("Event should not be threaded here. Aborting");
            return;
        }
        if (!event.getDevices().isEmpty()) {
            startDeviceDetection();
        } else {
            mEventBusWrapper.postEvent(new CardReaderErrorEvent(CardReaderError.TRANSPORT_ERROR, false, null));
        }
    }

    /**
     * Scans for the saved reader address; the result arrives as a CardReaderBTScanResultEvent.
     */
    public void startPinPlusBTRescan() {
        mCardReaderBTSmartDiscoveryController.startScan(mReaderPreferencesManager.getSavedReaderAddress());
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothHelper.isBluetoothEnabled();
    }

    /**
     * Example: if the stopwatch last read 2,000 ms, the setup button is posted 7,000 - 2,000 =
     * 5,000 ms from now. At 7,000 ms or later, or with the button already shown, nothing is
     * scheduled and only the scan starts.
     */
    private void startFirstDeviceScan() {
        // show setup button asap if we didn't find the reader after 7 seconds
        final long lastReadTime = mFragmentStopwatch.getLastRead();
        if (lastReadTime < CONNECTION_TIMEOUT_TO_SETUP_BTN_MS && !mSetupButtonIsShown) {
            final long delay = CONNECTION_TIMEOUT_TO_SETUP_BTN_MS - lastReadTime;
            mHandler.postDelayed(mShowSetupButtonRunnable, delay);
            Log.d("Troubleshooting icon will be shown in " + delay + "milliseconds");
        }
        startDeviceScan();
    }

    /**
     * An enum that represents the reading card screen view state
     */
    public enum State {
        CONNECTING_TO_READER,
        TIP_ON_DEVICE,
        READER_CONNECTED
    }

    /**
     * Card reader setup
     */
    public void init() {
        // Without a usable setup, it tags the caller "checkout_no_reader_setup", opens setup and
        // sets mIsSetupStarted, so onStart and initDetection hold off until onSetupSuccessful.
        if (isSetupRequired()) {
            mReaderSetUpCaller = "checkout_no_reader_setup";
            startSetup();
            mIsSetupStarted = true;
        } else {
            mReadCardUI.initializeScreen();
        }
    }

    public void onUpdateReadCardUiEventReceivedWithNoScreen() {
        setInstructionText();
    }

    /**
     * Hides the setup button and re-arms detection, so the next initDetection scans for the newly
     * set-up reader.
     */
    public void onSetupSuccessful() {
        mReadCardUI.showReaderSetupButton(false);
        mShouldDoDetection = true;
        mIsSetupStarted = false;
    }

    /**
     * Registers for events first. A return from background resumes the stopwatch; a fresh start
     * resets the not-found count and restarts it. While setup is running it stops there; otherwise
     * it shows the connecting state and arms initDetection.
     */
    public void onStart() {
        register();

        if (mConfigProvider.isAppInBackground()) {
            mFragmentStopwatch.resume();
        } else {
            mCardReaderMetricsHelper.resetReaderNotFoundEventCount();
            mFragmentStopwatch.start();
        }

        if (mIsSetupStarted) {
            return;
        }
        updateCardUi(State.CONNECTING_TO_READER);
        mShouldDoDetection = true;
    }

    /**
     * Stops events and timing; the detected device is kept only while an EMV transaction is
     * running.
     */
    public void onStop() {
        unregister();
        mFragmentStopwatch.stop();
        if (isEmvTransactionRunning()) {
            return;
        }
        // forget the detected device when no transaction is running
        mDetectedDevice = null;
    }

    /**
     * Priority 1 on the main thread. Every reader event is ignored while an EMV transaction runs.
     * On a ready event, "reader_connected" is reported only if neither path has reported it yet.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onCardReaderEvent(final CardReaderEvent event) {
        Log.d("Event received " + event);
        if (isEmvTransactionRunning()) {
            return;
        }
        if (event instanceof CardReaderErrorEvent) {
            onCardReaderError((CardReaderErrorEvent) event);
        } else if (event instanceof CardReaderNotFoundEvent) {
            onDeviceNotFound();
        } else if (event instanceof CardReaderReadyEvent) {
            onDeviceReady(((CardReaderReadyEvent) event).getDevice());
            if (!mIsEventFired) {
                mIsEventFired = true;
                fireCheckoutReaderStateEvent("reader_connected");
            }
        } else if (event instanceof CardReaderDeviceInfoEvent) {
            handleCardReaderDeviceInfoEvent();
        } else if (event instanceof EnterTipResultEvent) {
            // Clearing the tip flag sends any later onCardReaderReady straight to device info. An
            // error status is logged and the flow continues without a tip. Cancelling resets the
            // order's transaction details and cancels the checkout. A timeout continues without a
            // tip. Success stores the tip and shows the tip bar before continuing.
            mTipOnCardReaderHelper.setShowTipOnDevice(false);
            mIsTipOnDeviceInProgress = false;
            final EnterTipResultEvent currentEvent = (EnterTipResultEvent) event;
            if (currentEvent.getErrorStatusCode() != null) {
                // TODO think about next steps on error
                mObservabilityAdapter.logException("EnterTipCommand failed with error status code " + currentEvent.getErrorStatusCode());
                getDeviceInfo();
            } else {
                if (currentEvent.isProcessCancelled()) {
                    OrderModel.Instance().resetTransactionDetails();
                    mReadCardUI.cancelCheckout();
                } else if (currentEvent.isProcessTimeout()) {
                    getDeviceInfo();
                } else {
                    mTipOnCardReaderHelper.setTipAmount(currentEvent.getTipAmount());
                    mReadCardUI.showTipBar();
                    getDeviceInfo();
                }
            }
        }
    }

    /**
     * {@link ReaderCoreManager} initialized
     * Reader with an address stored but not found right away
     * Still looking for available reader with an address
     */
    private void onDeviceNotFound() {
        // Counts the event first, so reports include it. When troubleshooting is available,
        // stopwatch time decides: 30,000 ms is at least 25,000, so troubleshooting opens, while at
        // 12,000 ms the stopwatch resumes and the scan retries. Only the air path reports the
        // automatic start here. Without troubleshooting it always retries.
        mCardReaderMetricsHelper.increaseReaderNotFoundEventCount();

        if (isAirTroubleshootingEnabled() || FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
            final long timeResumed = mFragmentStopwatch.stopAndRead();
            if (timeResumed >= MINIMUM_TIME_TO_REDIRECT_TO_TROUBLESHOOTING_AUTOMATICALLY) {
                Log.d("CardReaderNotFoundEvent" + " received after " +
                        timeResumed + "ms, proceeding with the troubleshooting");
                if (FeatureUtils.isFeatureEnabled("sumup_reader_module_reader_troubleshooting")) {
                    prepareForReaderTroubleshooting();
                } else {
                    prepareForAirTroubleshooting();
                    fireCheckoutReaderStateEvent("troubleshooting_started_automatically");
                    mReaderCheckoutTracking.trackReaderCheckoutEvent(
                            "troubleshooting_started_automatically",
                            isAirTroubleshootingEnabled(),
                            mCardReaderMetricsHelper.getReaderNotFoundEventCount(),
                            timeResumed);
                }
            } else {
                Log.d("CardReaderNotFoundEvent" + " received after " +
                        timeResumed + "ms, troubleshooting not ready to be shown");
                mFragmentStopwatch.resume();
                retryDeviceScan();
            }
        } else {
            retryDeviceScan();
        }
    }

    private void onCardReaderError(final CardReaderErrorEvent event) {
        Log.d("onCardReaderError() " + event.getReaderError());
        // Only CardReaderError is understood: its enum name and error code feed handleReaderError,
        // and any other ReaderError type throws.
        final ReaderError readerError = event.getReaderError();
        if (!(readerError instanceof CardReaderError)) {
            throw new IllegalStateException("ReaderError not recognized: " + readerError.getClass().getCanonicalName());
        }
        final String cardReaderErrorName = ((CardReaderError) readerError).name();
        final int errorCode = readerError.getErrorCode();
        handleReaderError(cardReaderErrorName, errorCode);
    }

    private void handleCardReaderDeviceInfoEvent() {
        // Runs once device info has arrived. Order: clear the retry flag, read the battery, clear
        // the button flag, start the EMV transaction, check firmware, persist the serial number
        // and both firmware versions, then report "reader_connected" with the stopwatch time.
        final PinPlusReaderDevice detectedPinPlusDevice = (PinPlusReaderDevice) mDetectedDevice;
        mIsDetectionRetryInProgress = false;
        onPinPlusBatteryLevelRead(detectedPinPlusDevice.getPinPlusDeviceInfo());
        mSetupButtonIsShown = false;
        startEmvCheckout(mDetectedDevice);
        mCardReaderFirmwareUpdateController.checkForFirmwareUpdates(mDetectedDevice.getDeviceInfo());
        mReaderPreferencesManager.setDeviceSerialNumber(mDetectedDevice.getDeviceInfo().getSerialNumber());
        mReaderPreferencesManager.setSavedReaderMainSoftwareVersion(mDetectedDevice.getDeviceInfo().getFirmwareVersionString());
        mReaderPreferencesManager.setSavedReaderBluetoothSoftwareVersion(mDetectedDevice.getDeviceInfo().getBluetoothFirmwareVersion());
        mReaderCheckoutTracking.trackReaderCheckoutEvent(
                "reader_connected",
                isAirTroubleshootingEnabled(),
                mCardReaderMetricsHelper.getReaderNotFoundEventCount(),
                mFragmentStopwatch.stopAndRead());
    }

    private void onPinPlusBatteryLevelRead(final PinPlusDeviceInfo deviceInfo) {
        // Stores the battery percent; readers where isPinPlusClessReaderSaved only show the level
        // and return, leaving the counter untouched. For PinPlus-family readers the dialog check
        // uses the counter before it is updated. Readings of 15% then 18% give counter 0 (no
        // dialog, becomes 1), then counter 1 (dialog, becomes 2). A later 50% still shows the
        // dialog and then resets the counter to 0.
        mReaderPreferencesManager.setPreferenceReaderBatteryPercentage(deviceInfo.getBatteryStatePercent());
        boolean showLowBatteryLevelDialog;
        if (mCardReaderHelper.isPinPlusClessReaderSaved()) {
            mReadCardUI.showBatteryLevelForPinCless(getBatteryLevel());
            return;
        } else {
            //show warning alert about the low battery
            showLowBatteryLevelDialog =
                    mCardReaderHelper.isPinPlusFamilyReaderSaved()
                            && mReaderPreferencesManager.getPinPlusBatteryLevelLowCounter() > PINPLUS_MAX_LOW_BATTERY_WARNINGS_ALLOWED;
            if (showLowBatteryLevelDialog) {
                mReadCardUI.showLowBatteryLevel();
            }
        }

        //increase low battery counter
        if (deviceInfo.getBatteryStatePercent() <= PINPLUS_MIN_BATTERY_LEVEL) {
            final int level = mReaderPreferencesManager.getPinPlusBatteryLevelLowCounter();
            Log.d(String.format("Battery is low at %d percent, %d concurrent events",
                    deviceInfo.getBatteryStatePercent(), level));
            mReaderPreferencesManager.setPinPlusBatteryLevelLowCounter(level + 1);
        } else {
            mReaderPreferencesManager.setPinPlusBatteryLevelLowCounter(0);
        }
    }

    /**
     * @return true if a setup is neither found nor saved
     */
    private boolean isSetupRequired() {
        // No saved connection type means setup is needed. Bluetooth Smart needs it only when no
        // reader is saved. Cable needs it only when isSoloReaderSavedWithUsbSelected and no USB
        // device is attached. Any other value throws.
        final String connectionMode = mReaderPreferencesManager.getConnectionType();
        if (connectionMode == null) {
            // returns true if we don't have an available connection type
            return true;
        }
        if (connectionMode.equals(ConnectionMode.BLUETOOTH_SMART.name())) {
            // will return true if reader is not saved, false otherwise
            return !mCardReaderHelper.isSumUpReaderSaved();
        }
        if (!connectionMode.equals(ConnectionMode.CABLE.name())) {
            throw new IllegalStateException("Not a valid connectionMode: " + connectionMode);
        }
        // return true if a USB Solo is selected but no USB device is connected
        return !mSoloUsbIdentifier.isAnyUsbDeviceConnected() && mCardReaderHelper.isSoloReaderSavedWithUsbSelected(mReaderPreferencesManager);

    }

    private boolean isWaitingForCard() {
        return mEmvCardReaderController.isWaitingForCard();
    }

    public boolean hasEmvMessage() {
        return mEmvCardReaderController.hasEmvMessage();
    }

    private void startEmvCheckout(final CardReaderDevice cardReaderDevice) {
        // The transaction messages come from the server-driven screen data as a raw Map and go to
        // the EMV controller with the device and reader core manager; the UI is told only
        // afterwards.
        final Map transactionInfo = mScreenData.getSuppInfo(SUPP_INFO_TRANSACTION_MESSAGES, Map.class);
        mEmvCardReaderController.startNewTransaction(cardReaderDevice, mReaderCoreManager, transactionInfo);
        mReadCardUI.onEmvCheckoutStarted();
    }

    /**
     * Start the setup for the card reader
     */
    private void startSetup() {
        // Opens setup for the current connection mode.
        mReadCardUI.startReaderSetup(mCardReaderHelper.getConnectionMode());
    }

    public boolean isAirTroubleshootingEnabled() {
        return mCardReaderHelper.isAirReaderSaved();
    }

    public boolean cancelEmvTransactionOnPause() {
        // If a transaction is running, Bluetooth Smart first disconnects the transport, then the
        // transaction is cancelled with the app-in-background reason; the return value says
        // whether anything was cancelled.
        if (isEmvTransactionRunning()) {
            if (mCardReaderHelper.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
                Log.i("For bluetooth, cancelling will happen by disconnecting the transport");
                mReaderCoreManager.disconnect();
            }
            mEmvCardReaderController.cancelTransactionByUser(EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND);
            return true;
        }
        return false;
    }

    public void setReaderSetUpCaller(final String readerSetUpCaller) {
        mReaderSetUpCaller = readerSetUpCaller;
    }

    private void fireCheckoutReaderStateEvent(final String screenType) {
        // Uses the detection start time, which is still 0 if detection never started.
        mReaderCheckoutTracking.reportCheckoutReaderState(mDetectionStartTime, screenType);
    }

    public boolean isDetectionRetryInProgress() {
        return mIsDetectionRetryInProgress;
    }

    public boolean isEmvTransactionRunning() {
        return mEmvCardReaderController.isTransactionRunning();
    }

    public void pauseTransaction() {
        mEmvCardReaderController.pauseTransaction();
    }

    public void resumeTransaction() {
        mEmvCardReaderController.resumeTransaction();
    }

    public CardReaderDevice.DeviceType getDetectedDeviceType() {
        return mDetectedDevice == null ? null : mDetectedDevice.getDeviceId().getType();
    }

    public CardReaderDevice getDetectedDevice() {
        return mDetectedDevice;
    }

    public String getReaderSetUpCaller() {
        return mReaderSetUpCaller;
    }

    public void initDetection() {
        // Runs the first scan only when armed and no setup is running. It disarms first and marks
        // the attempt active, so that retries and scan results are accepted.
        if (!mShouldDoDetection) {
            return;
        }
        if (mIsSetupStarted) {
            return;
        }
        mShouldDoDetection = false;
        mIsConnectionAttemptInProgress = true;
        startFirstDeviceScan();
    }

    /**
     * @return true if the card reader payment flow has been interrupted, false otherwise.
     */
    public boolean onBackPressed() {
        // While a transaction or tip runs, back is consumed and cancel instructions are shown.
        // Otherwise it leaves the bus and reports a failed detection if the setup button was shown
        // with no device. It then aborts the Bluetooth scan, reports the close and returns false.
        if (isEmvTransactionRunning() || mIsTipOnDeviceInProgress) {
            mReadCardUI.showTxCancelInstructions(getStringResForTxCancelInstructions());
            return true;
        } else {
            unregister();
            if (mSetupButtonIsShown && getDetectedDevice() == null) {
                ReaderCompatibilityTracking.trackDetectionEvent(mAnalyticsTracker,
                        mCardReaderHelper,
                        mReaderPreferencesManager,
                        "failed",
                        LocationHelper.hasGoogleLocationServicesAPI(),
                        mLocationManager.hasRecentLocation());
            }
            abortBTScan();
            fireCheckoutReaderStateEvent("close_checkout");
            mReaderCheckoutTracking.trackReaderCheckoutEvent(
                    "close_checkout",
                    isAirTroubleshootingEnabled(),
                    mCardReaderMetricsHelper.getReaderNotFoundEventCount(),
                    mFragmentStopwatch.stopAndRead());
            return false;
        }
    }

    private int getStringResForTxCancelInstructions() {
        // Reader.Type.SOLO gets its own cancel text; every other type, or no saved type, gets the
        // power-off text.
        if (mReaderPreferencesManager.getSavedReaderType() == Reader.Type.SOLO) {
            return R.string.sumup_tx_cancel_on_solo;
        } else {
            return R.string.sumup_tx_cancel_power_off;
        }
    }
}
