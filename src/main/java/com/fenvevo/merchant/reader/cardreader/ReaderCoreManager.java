/*
 * Connects the reader core library to the app's event bus and keeps track of the saved card
 * reader's connection. The constructor registers this object on the bus and initialises the core
 * CardReaderManager singleton with an attach listener. detectCardReader and wakePinPlusDevice
 * build ReaderParameters from saved preferences and request an attach, optionally after a short
 * Bluetooth scan. The attach listener then either reuses the existing device listener or starts
 * the device with a new one, and that listener turns each device callback into a bus event. The
 * detection flag, device listener, shutdown flag and pending scan are shared state, cleared by
 * forgetDevice and reset.
 */
package com.fenvevo.merchant.reader.cardreader;

import android.content.Context;
import android.os.Handler;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.TipOnCardReaderHelper;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.reader.cardreader.events.EnterTipResultEvent;
import com.fenvevo.merchant.reader.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.reader.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.reader.events.CardStatusResultEvent;
import com.fenvevo.merchant.reader.events.DisplayedTextPleaseWaitResultEvent;
import com.fenvevo.merchant.reader.events.EchoResultEvent;
import com.fenvevo.merchant.reader.events.ProtectedModeEnteredEvent;
import com.fenvevo.merchant.reader.events.WaitForCardResultEvent;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;
import com.fenvevo.merchant.reader.util.FeatureUtils;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.CardReaderError;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.PythiaReaderCoreLogEvent;
import com.fenvevo.reader.core.model.ReaderError;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.model.EnterTipResponse;
import com.fenvevo.reader.core.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A class for managing Reader device changes, listens to all detect events, based on these changes creates events for the module.
 */
@Singleton
public class ReaderCoreManager {

  /**
   * Base64 command sent only by showDefaultMessageOnPinPlusDevice through processMessages.
   */
  private static final String PINPLUS_SHOW_DEFAULT_MESSAGE = "ABUBAQsAAAABAAtTdW1VcCBQSU4rAP8A";
  /**
   * How long scanForAirs lets the Bluetooth scan run before stopping it and attaching the reader.
   */
  private static final int AIR_3G_READER_SCAN_BEFORE_CONNECTION_MS = 1000;
  /**
   * Timeout passed with both the power-off command and the default-message command.
   */
  private static final int PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS = 5000;
  private static final String PINPLUS_DEVICE_POWER_OFF_COMMAND = "AAIBAQ4=";
  public final Context mContext;
  private final CardReaderHelper mCardReaderHelper;
  private final AffiliateModel mAffiliateModel;
  private final PermissionUtils mPermissionUtils;
  private final Analytics mAnalyticsTracker;
  private final ReaderPreferencesManager mReaderPreferencesManager;
  private final BluetoothHelper mBluetoothHelper;
  private final ReaderObservabilityAdapterApi mObservabilityAdapter;
  private final RemoteConfig mRemoteConfig;
  private final ConfigProvider mConfigProvider;
  /**
   * Non-null only while a scan from scanForAirs is running; it guards against a second scan and is
   * cleared when the scan stops or on reset.
   */
  private BtSmartScanner mBtSmartScanner;
  /**
   * The handler and runnable are kept so that reset can cancel a delayed stop-scan-and-attach that
   * has not run yet.
   */
  private Handler mHandler;
  private Runnable mRunnable;
  /**
   * Listener given to the current device; when it is non-null and the device is connected, a
   * reattach reuses it instead of restarting the device. forgetDevice clears it.
   */
  private CardReaderDevice.OnCardReaderListener mDeviceListener;
  /**
   * Set when Bluetooth Smart detection starts; cleared by onReady, by reuse of a connected device,
   * by the invalid-reader branch and by forgetDevice, so repeated detectCardReader calls do
   * nothing in between.
   */
  private boolean mDeviceDetectionInProgress;
  private TipOnCardReaderHelper mTipOnCardReaderHelper;
  private EventBusWrapper mEventBusWrapper;
  private boolean mTipOnCardReaderForSDK;
  /**
   * Captured in onReady and not cleared by forgetDevice, so it keeps the info of the last device
   * that became ready.
   */
  private CardReaderDeviceInfo mCurrentDeviceInfo;
  /**
   * Set by powerOffReader; the next processed-message callback forgets the device and forgetDevice
   * clears the flag again.
   */
  private boolean mWasShutDownCommandSend;
  /**
   * Receives every attach result from CardReaderManager, whether from detectCardReader directly or
   * from the delayed attach in scanForAirs.
   */
  private final CardReaderManager.OnDeviceAttachedListener mDeviceAttachedListener = new CardReaderManager.OnDeviceAttachedListener() {
    @Override
    public void onDeviceAttached(CardReaderDevice device) {
      // A null device means the attach found no reader, so local state is reset before the
      // not-found event is posted.
      if (device == null) {
        forgetDevice();
        mEventBusWrapper.postEvent(new CardReaderNotFoundEvent());
      } else {
        // An already connected device with a live listener is not restarted; onReady is replayed
        // on the same listener so subscribers get a fresh ready event.
        if (isCardReaderConnected() && mDeviceListener != null) {
          mDeviceListener.onReady(device);
          mDeviceDetectionInProgress = false;
        } else {
          // A new listener replaces any old one; its onReady later clears the detection flag and
          // stores the device info.
          mDeviceListener = createCardReaderListener();

          device.start(mDeviceListener);
        }
      }
    }

  };

  @Inject
  public ReaderCoreManager(Context context, ReaderPreferencesManager pref, BluetoothHelper bluetoothHelper, Analytics analytics, CardReaderHelper cardReaderHelper, AffiliateModel affiliateModel, ReaderObservabilityAdapterApi observabilityAdapter, PermissionUtils permissionUtils, RemoteConfig remoteConfig, ConfigProvider configProvider, TipOnCardReaderHelper tipOnCardReaderHelper, EventBusWrapper eventBusWrapper) {
    mContext = context;
    mReaderPreferencesManager = pref;
    mBluetoothHelper = bluetoothHelper;
    mAnalyticsTracker = analytics;
    mCardReaderHelper = cardReaderHelper;
    mAffiliateModel = affiliateModel;
    mObservabilityAdapter = observabilityAdapter;
    mPermissionUtils = permissionUtils;
    mRemoteConfig = remoteConfig;
    mConfigProvider = configProvider;
    mTipOnCardReaderHelper = tipOnCardReaderHelper;
    mEventBusWrapper = eventBusWrapper;
    // Registration happens before the core manager is initialised with the same bus.
    mEventBusWrapper.register(this);
    initCardReaderManager(context);
  }

  /**
   * Builds the listener that turns each device callback into the matching bus event; the only
   * callbacks with extra logic are error handling, shutdown handling and ready-state checks.
   */
  private CardReaderDevice.OnCardReaderListener createCardReaderListener() {
    return new CardReaderDevice.OnCardReaderListener() {
      @Override
      public void onCardStatusResult(CardReaderDevice device, ReaderResponse status) {
        mEventBusWrapper.postEvent(new CardStatusResultEvent(status));
      }

      @Override
      public void onDeviceInfoError(CardReaderParseErrorException e, ConnectionMode connectionMode) {
        // Failed device-info reads are reported to observability under the same BtCycle event as
        // successful ones, with success set to false.
        Map<String, String> tags = new HashMap<>();
        tags.put("bt_cycle", "device_info");
        tags.put("success", "false");
        tags.put("identifier", "device_info_error");
        tags.put("message", e.getMessage());
        // The raw reader response is added as a hex string only when the parse exception carries
        // data.
        if (e.getData() != null) {
          tags.put("reader_response", HexUtils.bsToString(e.getData()));
        }
        tags.put("transport", connectionMode.toString());
        mObservabilityAdapter.logEvent("BtCycle", tags);
      }

      @Override
      public void onDeviceInfoReceived(CardReaderDevice device) {
        // The bus event is posted before the BtCycle success metrics with the device name,
        // firmware version and serial number are logged.
        mEventBusWrapper.postEvent(new CardReaderDeviceInfoEvent());

        Map<String, String> tags = new HashMap<>();
        tags.put("bt_cycle", "device_info");
        tags.put("success", "true");
        tags.put("bt_sumup_reader_name", mReaderPreferencesManager.getSavedReaderName());
        tags.put("bt_device_name", device.getDeviceInfo().getDeviceName());
        tags.put("bt_device_firmware_version", device.getDeviceInfo().getFirmwareVersionString());
        tags.put("bt_device_serial_number", device.getDeviceInfo().getSerialNumber());
        mObservabilityAdapter.logEvent("BtCycle", tags);
      }

      @Override
      public void onDisplayTextPleaseWait(CardReaderDevice device) {
        mEventBusWrapper.postEvent(new DisplayedTextPleaseWaitResultEvent());
      }

      @Override
      public void onEchoResult(CardReaderDevice device, ReaderResponse data) {
        mEventBusWrapper.postEvent(new EchoResultEvent(data));
      }

      @Override
      public void onEnteredProtectedMode(CardReaderDevice device, ReaderResponse response) {
        mEventBusWrapper.postEvent(new ProtectedModeEnteredEvent(response, device.getDeviceInfo()));
      }

      @Override
      public void onError(CardReaderDevice device, List<ReaderResponse> response, ReaderError error) {
        // On the first NOT_ALLOWED or invalid-sequence error for a PIN+ device, the manager tries
        // to leave protected mode and turns off tip on device, and no error event is posted. After
        // that attempt the device reports it has tried, so the same error is posted as a
        // CardReaderErrorEvent. shouldPinPlusTryToLeaveProtectedMode throws when the device is not
        // connected or not a PIN+ reader.
        if ((error == CardReaderError.NOT_ALLOWED || error == CardReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE) && shouldPinPlusTryToLeaveProtectedMode()) {
          leaveProtectedMode();
          mTipOnCardReaderHelper.setShowTipOnDevice(false);
        } else {
          mEventBusWrapper.postEvent(new CardReaderErrorEvent(error, isCardReaderConnected(), response));
        }
      }

      @Override
      public void onLoadFileResult(CardReaderDevice device) {
        mEventBusWrapper.postEvent(new LoadFileResultEvent());
      }

      @Override
      public void onPrepareFileLoadResult(CardReaderDevice device) {
        mEventBusWrapper.postEvent(new PrepareFileLoadResultEvent());
      }

      @Override
      public void onProcessedMessage(CardReaderDevice device, List<ReaderResponse> response) {
        // After powerOffReader, the first processed message forgets the device, which also clears
        // the shutdown flag, before the response event is posted.
        if (mWasShutDownCommandSend) {
          forgetDevice();
        }
        mEventBusWrapper.postEvent(new CardReaderResponseEvent(response));
      }

      @Override
      public void onReady(CardReaderDevice device) {
        // A device of unknown type throws from inside the callback; no ready event is posted and
        // the detection flag stays set until forgetDevice.
        if (device.getDeviceId().getType() != CardReaderDevice.DeviceType.TYPE_UNKNOWN) {
          mDeviceDetectionInProgress = false;
          mCurrentDeviceInfo = device.getDeviceInfo();
          mEventBusWrapper.postEvent(new CardReaderReadyEvent(device));
        } else {
          throw new IllegalStateException("Unknown device type");
        }
      }

      @Override
      public void onStarted(CardReaderDevice device) {

      }

      @Override
      public void onStopped(CardReaderDevice device) {

      }

      @Override
      public void onTipResponseReceived(EnterTipResponse enterTipResponse) {
        // Handle tip amount
        mEventBusWrapper.postEvent(new EnterTipResultEvent(enterTipResponse.getTipAmount(), enterTipResponse.isProcessCanceled(), enterTipResponse.isProcessTimeout(), enterTipResponse.getErrorStatusCode()));
      }

      @Override
      public void onWaitingForCardResultPinPlus(CardReaderDevice device, ReaderResponse status) {
        mEventBusWrapper.postEvent(new WaitForCardResultEvent(status));
      }
    };
  }

  private void initCardReaderManager(Context context) {
    // Every attach request made later through CardReaderManager reports back through
    // mDeviceAttachedListener.
    CardReaderManager.Init(context, mEventBusWrapper.getBus(), false, mRemoteConfig);
    CardReaderManager.getInstance().setOnDeviceAttachedListener(mDeviceAttachedListener);
  }

  /**
   * Checks if the device is sleeping.
   * Only used to calculate {@link #detectCardReader(ConnectionMode)}
   *
   * @return true if the device is sleeping
   */
  private boolean isSleeping() {
    // With no device, sleeping is reported as false.
    if (getDevice() == null) {
      Log.w("Device is null, can't be sleeping");
      return false;
    }
    return getDevice().isSleeping();
  }

  /**
   * Sends the leave protected moded based on how the reader was put into protected mode to the reader.
   */
  private void leaveProtectedMode() {
    // Callers must have a connected PIN+ device; any other state throws.
    if (!isCardReaderConnected()) {
      throw new IllegalStateException("Device not ready");
    }
    if (getDevice() instanceof PinPlusReaderDevice) {
      PinPlusReaderDevice pinPlusDevice = (PinPlusReaderDevice) getDevice();
      // The device is marked before sending, so shouldPinPlusTryToLeaveProtectedMode returns false
      // from now on and only one attempt is made per device object.
      pinPlusDevice.setHasTriedToLeaveProtected(true);
      String leaveProtectedMessage = mReaderPreferencesManager.getLeaveProtectedModeCommand();
      // A stored leave command is cleared from preferences before it is sent, so it is used at
      // most once; without one, the unencrypted variant is sent.
      if (leaveProtectedMessage == null) {
        pinPlusDevice.leaveProtectedModeUnencrypted();
      } else {
        mReaderPreferencesManager.setLeaveProtectedModeCommand(null);
        pinPlusDevice.leaveProtectedMode(leaveProtectedMessage);
      }
    } else {
      throw new IllegalStateException("Not a PIN+ based reader");
    }
  }

  /**
   * Try scanning for the reader before connecting to it.
   */
  private void scanForAirs(final ReaderParameters.Builder readerParametersBuilder) {
    // A second call while a scan is running returns without scanning or attaching; the first
    // scan's delayed attach still runs.
    if (mBtSmartScanner != null) {
      Log.w("scanForAirs() - scanning already in progress (probably consecutively from pressing back button and entering checkout again). Aborting.");
      return;
    }
    // The scan is limited to the allowed service UUIDs. Its results are not read here; the scan
    // only runs for a fixed time before the attach.
    mBtSmartScanner = new SumUpBtSmartScanner(mBluetoothHelper, getAllowedUUIDs(), null);
    mBtSmartScanner.startScan(new BtSmartScanner.Callback() {
      @Override
      public void onScanResult(List<ScannedCardReaderDevice> results) {
      }
    });
    ReaderMonitoringTracking.trackScanStartedAirDetection(mAnalyticsTracker);
    // A Handler built without arguments uses the current thread's Looper, so the delayed stop runs
    // on the thread that called detectCardReader.
    mHandler = new Handler();
    mRunnable = new Runnable() {
      @Override
      public void run() {
        // Sequence: the scan starts at 0 ms, is stopped at 1000 ms, and the attach with the
        // captured builder happens only once the scanner reports it has stopped.
        mBtSmartScanner.stopScan(new BtSmartScanner.ScanStopListener() {
          @Override
          public void onScanStopped() {
            // Cleared before attaching so that a later scanForAirs is not blocked by the guard.
            mBtSmartScanner = null;
            CardReaderManager.getInstance().attachPinPlusDevice(readerParametersBuilder.create());
          }
        });
      }
    };
    mHandler.postDelayed(mRunnable, AIR_3G_READER_SCAN_BEFORE_CONNECTION_MS);
  }

  /**
   * Set the variables for creating PIN+ devices
   */
  private void setPinPlusBtReaderParameters(ReaderParameters.Builder readerParametersBuilder) {
    // Copies the saved reader's address and PIN+ variant flags into the builder; the connection
    // mode, service UUID and Bluetooth name are set by the caller.
    readerParametersBuilder.setAddress(mReaderPreferencesManager.getSavedReaderAddress());
    readerParametersBuilder.setIsWubleReader(mReaderPreferencesManager.isSavedReaderPinPlusWuble());
    readerParametersBuilder.setIsPinCSR(mReaderPreferencesManager.isSavedReaderPinPlusCSR());
    readerParametersBuilder.setIsPinLite(mCardReaderHelper.isPinPlusLiteReaderSaved());
    readerParametersBuilder.setIsPinCless(mCardReaderHelper.isPinPlusClessReaderSaved());
  }

  /**
   * Is the {@link #leaveProtectedMode()} called the first time in session
   *
   * @return false if the {@link #leaveProtectedMode()} has been called already.
   */
  private boolean shouldPinPlusTryToLeaveProtectedMode() {
    // Throws instead of returning false when there is no connected PIN+ device, so it is only safe
    // to call from a connected PIN+ context such as onError.
    if (!isCardReaderConnected()) {
      throw new IllegalStateException("Device not ready");
    }
    if (getDevice() instanceof PinPlusReaderDevice) {
      return !((PinPlusReaderDevice) getDevice()).hasTriedToLeaveProtectedMode();
    } else {
      throw new IllegalStateException("Not a PIN+ based reader");
    }
  }

  /**
   * Stops the {@link CardReaderDevice}
   */
  private void stopDevice() {
    CardReaderManager.getInstance().stopDevice();
  }

  /**
   * Clean the PIN device from any messes it may be in after closing or minimising the app and get it ready for new connection
   */
  public void cleanAndWakePinPlusDevice() {
    // A Solo reader saved with USB selected is never woken over Bluetooth, and neither is any
    // reader when Bluetooth permission is missing or no reader is saved.
    if (mCardReaderHelper.isSoloReaderSavedWithUsbSelected(mReaderPreferencesManager)) {
      return;
    }
    if (!mPermissionUtils.hasBluetoothPermissions(ReaderModuleCoreState.Instance().getContext())) {
      Log.e("No permissions for bluetooth, aborting waking up");
      return;
    }
    if (!mCardReaderHelper.isSumUpReaderSaved()) {
      return;
    }
    // Readers that are not kept alive are forgotten first so that detection builds a new
    // connection. Air and BLE Solo readers keep theirs, and detectCardReader can then reuse or
    // wake the device.
    if (!shouldKeepConnectionAlive()) {
      forgetDevice();
    }
    wakePinPlusDevice();
  }

  /**
   * Triggers detecting the card reader device.
   *
   * @param connectionMode The connection mode.
   */
  public synchronized void detectCardReader(ConnectionMode connectionMode) {
    // Synchronized so that concurrent callers see and set the detection flag one at a time.
    switch (connectionMode) {
      case BLUETOOTH_SMART:
        // Bluetooth Smart detection needs a saved reader; without one it throws rather than
        // returning.
        if (!mCardReaderHelper.isSumUpReaderSaved()) {
          throw new IllegalStateException("No reader saved, cannot start detection");
        }
        if (mDeviceDetectionInProgress) {
          return;
        }
        if (getDevice() != null) {
          // A connected device is woken if it sleeps, or else replayed through the attach
          // listener. A device that is present but not connected is stopped so a fresh attach can
          // replace it.
          if (isCardReaderConnected()) {
            if (isSleeping()) {
              getDevice().wakeup();
            } else {
              mDeviceAttachedListener.onDeviceAttached(getDevice());
            }
            return;
          } else {
            stopDevice();
          }
        }
        //No connected device, start a new detection
        mDeviceDetectionInProgress = true;
        ReaderParameters.Builder readerParametersBuilder = new ReaderParameters.Builder()
                .setConnectionMode(connectionMode)
                .setReaderServiceUUID(mReaderPreferencesManager.getSavedReaderServiceUUID());
        readerParametersBuilder.setBluetoothName(mReaderPreferencesManager.getSavedReaderName());
        // PIN+ readers attach at once with their saved variant flags. Air, Solo and 3G readers get
        // only the saved address and by default go through a scan first.
        if (mCardReaderHelper.isPinPlusFamilyReaderSaved()) {
          setPinPlusBtReaderParameters(readerParametersBuilder);
        } else if (mCardReaderHelper.isAirOrSoloOr3gFamilyReaderSaved()) {
          readerParametersBuilder.setAddress(mReaderPreferencesManager.getSavedReaderAddress());

          // Unless the feature flag disables it, scanForAirs performs the attach after its scan,
          // and the return keeps the attach below from also running now.
          if (!FeatureUtils.isFeatureEnabled("sumup_reader_module_feature_no_scan_before_reconnect")
                  && connectionMode == ConnectionMode.BLUETOOTH_SMART) {
            scanForAirs(readerParametersBuilder);
            return;
          }
        } else { // fail case
          // An unrecognised saved reader type is logged with its service UUID and clears the
          // detection flag so a later call can try again; no attach is made.
          String message = "Invalid saved reader type: " + mReaderPreferencesManager.getSavedReaderType() + ", with service UUID: " + mReaderPreferencesManager.getSavedReaderServiceUUID();
          mObservabilityAdapter.logException(message);
          mDeviceDetectionInProgress = false;
          return;
        }
        CardReaderManager.getInstance().attachPinPlusDevice(readerParametersBuilder.create());
        break;
      case CABLE:
        // Cable mode skips the saved-reader check and the detection flag: it replays a connected
        // device or attaches with a null service UUID.
        if (getDevice() != null && isCardReaderConnected()) {
          mDeviceAttachedListener.onDeviceAttached(getDevice());
        } else {
          ReaderParameters.Builder builder = new ReaderParameters.Builder()
                  .setConnectionMode(connectionMode)
                  .setReaderServiceUUID(null);
          CardReaderManager.getInstance().attachPinPlusDevice(builder.create());
        }
        break;
      default: // fail case
        // Any other connection mode is only logged; nothing is attached.
        mObservabilityAdapter.logException("Invalid Reader connection mode: " + connectionMode);
    }
  }

  /**
   * Disconnects the current device through {@link CardReaderManager}
   */
  public void disconnect() {
    CardReaderManager.getInstance().disconnectDevice();
  }

  /**
   * Sends the message to enter protected mode to the reader
   *
   * @return true if sending the message was not rejected by {@link PinPlusReaderDevice}
   */
  public boolean enterProtectedMode() {
    // Returns false when not connected, but throws when a connected device is not a PIN+ reader.
    if (isCardReaderConnected()) {
      if (getDevice() instanceof PinPlusReaderDevice) {
        return ((PinPlusReaderDevice) getDevice()).enterProtectedMode();
      } else {
        throw new IllegalStateException(getDevice() + "isn't an instance of PinPlusReaderDevice");
      }
    } else {
      return false;
    }
  }

  /**
   * Stops the device and resets settings that are set in certain active devices.
   */
  public void forgetDevice() {
    // Stops the device through the core manager and clears the listener and both flags; a pending
    // scan is cancelled only by reset.
    stopDevice();
    mDeviceListener = null;
    mDeviceDetectionInProgress = false;
    mWasShutDownCommandSend = false;
  }

  /**
   * Returns the list of UUIDs that the current instance will be allowed to connect to
   *
   * @return the list of UUIDs that the current instance will be allowed to connect to
   */
  public List<UUID> getAllowedUUIDs() {
    List<UUID> ids = new ArrayList<>();
    // Without populated API information every Air-like service UUID is allowed; with it, only the
    // Air UUIDs plus the Solo and BP_55_PIN_SERVICE_UUID ones.
    if (!mAffiliateModel.APIInformation().isApiInformationPopulated()) {
      //return list of all UUIDs associated with AIR readers
      ids.addAll(com.fenvevo.reader.core.CardReaderHelper.getAirLikeServiceUUIDs());
    } else {
      ids.addAll(BtSmartAirTransport.AIR_SERVICE_UUIDS);
      ids.add(BtSmartAirTransport.SOLO_SERVICE_UUID);
      ids.add(BtSmartAirTransport.BP_55_PIN_SERVICE_UUID);

    }
    return ids;
  }

  public CardReaderDeviceInfo getCurrentDeviceInfo() {
    return mCurrentDeviceInfo;
  }

  /**
   * Always read from the core singleton, so the result can change between consecutive calls.
   */
  public CardReaderDevice getDevice() {
    return CardReaderManager.getInstance().getDevice();
  }

  /**
   * Decides what to do at the end of a session
   */
  public void handleEndOfSession() {
    // Readers that are kept alive, Air or Solo over BLE, stay attached between sessions; any other
    // reader is stopped and forgotten.
    if (!shouldKeepConnectionAlive()) {
      forgetDevice();
    }
  }

  public boolean isCardReaderConnected() {
    // True only if a device exists, is ready and is connected; each check fetches the device again
    // from the core manager.
    if (getDevice() == null) {
      return false;
    } else if (!getDevice().isReady()) {
      return false;
    } else if (!getDevice().isConnected()) {
      return false;
    } else {
      return true;
    }
  }

  public boolean isDetectionInProgress() {
    return mDeviceDetectionInProgress;
  }

  public boolean isTipOnCardReaderCalledForSDK() {
    return mTipOnCardReaderForSDK;
  }

  public boolean isTipOnDeviceAvailable() {
    return mTipOnCardReaderHelper.isTipOnDeviceAvailable();
  }

  /**
   * Called when the process is interrupted by another app
   */
  public void onAppLosingFocus() {
    // Forgets the device regardless of reader type, unlike handleEndOfSession.
    forgetDevice();
  }

  /**
   * Forwards reader core log events to the observability adapter, tagged with the reader model name.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onPythiaReaderCoreLogEvent(PythiaReaderCoreLogEvent event) {
    // ASYNC mode means the bus delivers this on a background thread. The reader model name is
    // added to the event's own tag map before it is logged.
    Map<String, String> tags = event.getTags();
    tags.put("bt_sumup_reader_name", mCardReaderHelper.getReaderModelName());
    mObservabilityAdapter.logEvent(event.getMessage(), tags);
  }

  /**
   * Sends the device power off command to the reader.
   */
  public void powerOffReader() {
    // The flag is set before sending. If the device is not connected, processMessages returns
    // false and the flag stays set until forgetDevice.
    mWasShutDownCommandSend = true;
    processMessages(Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_COMMAND), Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS));
  }

  /**
   * Call {@link PinPlusReaderDevice} processMessages() with the given list of base64Url commands and timeouts
   * Timeouts are in ms
   */
  public boolean processMessages(List<String> commands, List<Integer> timeouts) {
    // Returns false and logs when not connected; throws when a connected device is not a PIN+
    // reader. Otherwise it returns the device's own accept or reject result.
    if (isCardReaderConnected()) {
      if (getDevice() instanceof PinPlusReaderDevice) {
        // The command list and timeout list are combined by Utils.merge before being handed to the
        // device.
        return ((PinPlusReaderDevice) getDevice()).processMessages(Utils.merge(commands, timeouts));
      } else {
        throw new IllegalStateException(getDevice() + "isn't an instance of PinPlusReaderDevice");
      }
    } else {
      Log.e("Device not ready");
      return false;
    }
  }

  /**
   * Forgets the device, cancels any delayed stop-scan-and-attach that is still pending, and stops
   * a running scan so no attach fires after the reset.
   */
  public void reset() {
    forgetDevice();
    if (mHandler != null) {
      mHandler.removeCallbacks(mRunnable);
    }
    if (mBtSmartScanner != null) {
      mBtSmartScanner.stopScan(new BtSmartScanner.ScanStopListener() {
        @Override
        public void onScanStopped() {
        }
      });
      // Cleared at once instead of in the stop callback, so a new scanForAirs can start even
      // before the old scan reports that it has stopped.
      mBtSmartScanner = null;
    }
  }

  public void setTipOnCardReaderForSDK(boolean mTipOnCardReaderForSDK) {
    this.mTipOnCardReaderForSDK = mTipOnCardReaderForSDK;
  }

  public boolean shouldKeepConnectionAlive() {
    // Only a saved Air reader, or a Solo reader with BLE selected, keeps its connection; every
    // other reader is forgotten at the end of a session.
    return mCardReaderHelper.isAirReaderSaved() || mCardReaderHelper.isSoloReaderSavedWithBLESelected();
  }

  /**
   * Will display the default SumUp message on the pin plus device.
   */
  public void showDefaultMessageOnPinPlusDevice() {
    // Reuses the power-off timeout for the default-message command; returns nothing, so a
    // disconnected device is only logged by processMessages.
    processMessages(Collections.singletonList(PINPLUS_SHOW_DEFAULT_MESSAGE), Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS));
  }

  public boolean waitForCard() {
    // Returns true once the wait request has been handed to a connected PIN+ device, false when
    // not connected, and throws for other connected device types.
    if (isCardReaderConnected()) {
      if (getDevice() instanceof PinPlusReaderDevice) {
        ((PinPlusReaderDevice) getDevice()).waitForCard();
        return true;
      } else {
        throw new IllegalStateException(getDevice() + "isn't an instance of PinPlusReaderDevice");
      }
    }
    return false;
  }

  public void wakePinPlusDevice() {
    // Only wake-on-Bluetooth readers are woken, and only when Bluetooth is enabled and the phone
    // supports BLE; in all other cases it does nothing.
    if (!mCardReaderHelper.isWakeOnBtReader(mReaderPreferencesManager)) {
      return;
    }
    if (mBluetoothHelper.isBluetoothEnabled() && mBluetoothHelper.isBTLECapable()) {
      detectCardReader(ConnectionMode.BLUETOOTH_SMART);
    }
  }
}
