/*
 * Runs a multi-file firmware update on a card reader: firmware files are downloaded through
 * FirmwareDownloadController and then sent one at a time through a
 * CardReaderFirmwareFileLoadController that reports back via onFileLoadResult. startFirmwareUpload
 * resets the file index, registers on the event bus and starts the first upload. After each
 * successful file the device is forgotten and marked as rebooting, and device info is polled after
 * a delay. The resulting device-info event moves on to the next file until all files are sent.
 * Reader errors during a reboot lead to polling again instead of failing, and every final result
 * unregisters, cancels pending timers and posts a CardReaderFirmwareUpdateResultEvent. Firmware
 * metadata is kept in the shared FirmwareUpdateInfoModel singleton, which the two check methods
 * fill.
 */
package com.fenvevo.merchant.reader.controllers;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.reader.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.reader.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderFirmwareUpdateResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.FirmwareBytes;
import com.fenvevo.merchant.reader.models.FirmwareInfo;
import com.fenvevo.merchant.reader.models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionGetFirmwareUpdateInfo;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventGetFirmwareUpdateInfo;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener of its own file-load controller, so each per-file outcome comes back
 * through onFileLoadResult.
 */
public class CardReaderFirmwareUpdateController implements CardReaderFirmwareFileLoadController.FirmwareFileLoadResultListener {
    private static final long DEVICE_INFO_POLL_DELAY_MS = 10000L;// time to wait before retrying after a failure
    private static final long REBOOT_TIMEOUT_MS = 60000L; // rebooting flag is reset after 60s
    private final CardReaderHelper mCardReaderHelper;
    private final EventBusWrapper mEventBusWrapper;
    private final Handler mHandler;
    private final ReaderCoreManager mReaderCoreManager;
    private final rpcReaderManager mRpcReaderManager;
    private final NetworkUtils mNetworkUtils;
    private final CardReaderFirmwareFileLoadController mCardReaderFirmwareFileLoadController;
    private final FirmwareDownloadController mFirmwareDownloadController;
    private final ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler;

    /**
     * Index into getFirmwareInfo().getFirmwareFiles() of the file being sent; set to 0 by
     * startFirmwareUpload and raised only when a file succeeds, so retries and reconnects resend
     * the same index.
     */
    private int mCurrentFile;
    /**
     * True from a file's success until the next device-info event, the timed reset, cleanup, or
     * the Air V4/V5 branch of handleCardReaderError; while true, reader errors and not-found
     * events re-poll the device instead of failing the update.
     */
    private boolean mIsRebooting;
    /**
     * Set by startFirmwareDownload and startFirmwareUpload and cleared by cleanup; onViewPaused
     * aborts only while it is true.
     */
    public boolean mIsFirmwareUpdateOnGoing;

    public interface OnFirmwareInfoResult {
        void onNoFirmwareUpdateFound();

        void onFirmwareUpdateFound();
    }

    public interface OnFirmwareDownloadResult {
        void onFirmwareDownloadFailed();

        void onFirmwareDownloadSucceeded();
    }

    @Inject
    public CardReaderFirmwareUpdateController(
            ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler,
            CardReaderHelper mCardReaderHelper,
            ReaderCoreManager mReaderCoreManager,
            rpcReaderManager mRpcReaderManager,
            NetworkUtils mNetworkUtils,
            FirmwareDownloadController mFirmwareDownloadController,
            EventBusWrapper mEventBusWrapper) {
        this.mReaderQualityIndicatorEventHandler = mReaderQualityIndicatorEventHandler;
        this.mCardReaderHelper = mCardReaderHelper;
        this.mReaderCoreManager = mReaderCoreManager;
        this.mFirmwareDownloadController = mFirmwareDownloadController;
        this.mEventBusWrapper = mEventBusWrapper;
        // Created here rather than injected so this instance can be passed as its result listener.
        this.mCardReaderFirmwareFileLoadController =
                new CardReaderFirmwareFileLoadController(this, mEventBusWrapper);
        // Bound to the main looper, so delayed polls and flag resets run on the same thread as the
        // MAIN-mode bus handlers; cleanup drops all of them with removeCallbacksAndMessages(null).
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mRpcReaderManager = mRpcReaderManager;
        this.mNetworkUtils = mNetworkUtils;
    }

    /**
     * Goes through onFileLoadResult so the file-load controller is cleaned up before the update
     * ends with CANCELLATION_APP_IN_BACKGROUND.
     */
    private void abortFirmwareUpdate() {
        onFileLoadResult(CardReaderResultEvent.Result.CANCELLATION_APP_IN_BACKGROUND);
    }

    /**
     * Runs after each device-info event; for example, with 3 files the third success leaves
     * mCurrentFile at 3, which is not below 3, so the update ends with SUCCESS.
     */
    private void goToNextFile() {
        if (this.mCurrentFile < getFirmwareInfo().getFirmwareFiles().size()) {
            uploadNextFile();
        } else {
            handleResult(CardReaderResultEvent.Result.SUCCESS);
        }
    }

    private void handleCancelledCase(CardReaderResultEvent.Result result) {
        handleResult(result);
    }

    private void handleCancelledInBackground(CardReaderResultEvent.Result result) {
        handleResult(result);
    }

    /**
     * Shared by reader-error events, not-found events and scheduled retries.
     */
    private void handleCardReaderError() {
        if (this.mIsRebooting) {
            // Only Air V4/V5 readers are forgotten again and have the flag cleared here; for other
            // readers the flag stays set, so later errors keep leading to polls until the timed
            // reset.
            if (this.mCardReaderHelper.isAirV4OrV5ReaderSaved()) {
                this.mReaderCoreManager.forgetDevice();
                this.mIsRebooting = false;
            }
            pollDeviceInfo();
            return;
        }
        // Outside a reboot, a reader error counts as a failed file load.
        onFileLoadResult(CardReaderResultEvent.Result.FAILURE);
    }

    private void handleFailureCase(CardReaderResultEvent.Result result) {
        handleResult(result);
    }

    /**
     * Final step for every outcome: a failure powers the reader off, while a success clears the
     * shared model. Unregistering and cleanup come before the result event is posted, so no
     * further reader events or pending polls act on this update.
     */
    private void handleResult(CardReaderResultEvent.Result result) {
        if (result == CardReaderResultEvent.Result.SUCCESS) {
            FirmwareUpdateInfoModel.reset();
            this.mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#firmware_update#success");
        } else {
            this.mReaderCoreManager.powerOffReader();
            this.mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#firmware_update#failure");
        }
        unregister();
        cleanup();
        this.mEventBusWrapper.postEvent(new CardReaderFirmwareUpdateResultEvent(result));
    }

    private void handleSuccessCase() { // device reboots after every file
        this.mCurrentFile++; // increment file counter
        this.mHandler.postDelayed(new Runnable() { // reset rebooting flag after a while
            @Override
            public void run() {
                CardReaderFirmwareUpdateController.this.mIsRebooting = false;
            }
        }, REBOOT_TIMEOUT_MS);
        this.mReaderCoreManager.forgetDevice(); // forget device
        this.mIsRebooting = true;
        // 12000 ms for Lite and Cless readers, 8000 ms otherwise; both are below
        // REBOOT_TIMEOUT_MS, so the poll runs while the rebooting flag is still set.
        int delay = (this.mCardReaderHelper.isPinPlusLiteReaderSaved() ||
                this.mCardReaderHelper.isPinPlusClessReaderSaved()) ? 12000 : 8000; // longer delay for these reader types
        this.mHandler.postDelayed(new Runnable() { // trigger device info
            @Override
            public void run() {
                CardReaderFirmwareUpdateController.this.pollDeviceInfo();
            }
        }, delay);
    }

    private void pollDeviceInfo() { // reconnects if needed, otherwise requests device info
        // When the reader is disconnected, detection is started; a later CardReaderReadyEvent
        // calls this method again and reaches the else branch, while a not-found event goes to
        // handleCardReaderError.
        if (!this.mReaderCoreManager.isCardReaderConnected()) {
            this.mReaderCoreManager.detectCardReader(this.mCardReaderHelper.getConnectionMode());
        } else {
            ((PinPlusReaderDevice) this.mReaderCoreManager.getDevice()).deviceInfo();
        }
    }

    /**
     * Used only for Air V4/V5 failures: after DEVICE_INFO_POLL_DELAY_MS the reader is forgotten
     * and polled again, and the next device-info event resends the same file because mCurrentFile
     * was not increased.
     */
    private void scheduleRetry() {
        this.mHandler.postDelayed(new Runnable() { // retry after a delay
            @Override
            public void run() {
                CardReaderFirmwareUpdateController.this.mIsRebooting = true; // set rebooting flag so the error is handled as a reboot
                CardReaderFirmwareUpdateController.this.handleCardReaderError();
            }
        }, DEVICE_INFO_POLL_DELAY_MS);
    }

    private void setFirmwareInfo(CardReaderDeviceInfo cardReaderDeviceInfo, FirmwareInfo firmwareInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("setFirmwareInfo() called with: cardReaderDeviceInfo = [");
        sb.append(cardReaderDeviceInfo);
        sb.append("], firmwareInfo = [");
        sb.append(firmwareInfo);
        sb.append("]");
        // Stores the pair in the FirmwareUpdateInfoModel singleton, which getFirmwareInfo and
        // isUpdateAvailable read back.
        FirmwareUpdateInfoModel.Instance().updateFirmwareInfo(cardReaderDeviceInfo, firmwareInfo);
    }

    private void setNoUpdateAvailable(CardReaderDeviceInfo cardReaderDeviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("setNoUpdateAvailable() called with: cardReaderDeviceInfo = [");
        sb.append(cardReaderDeviceInfo);
        sb.append("]");
        // Records the device with null firmware info.
        setFirmwareInfo(cardReaderDeviceInfo, null);
    }

    /**
     * When the reader is not connected, detection leads back here through ready, pollDeviceInfo,
     * the device-info event and goToNextFile.
     */
    private void uploadNextFile() {
        if (this.mReaderCoreManager.isCardReaderConnected()) {
            this.mCardReaderFirmwareFileLoadController.uploadNextFile(this.mCurrentFile);
        } else {
            this.mReaderCoreManager.detectCardReader(this.mCardReaderHelper.getConnectionMode());
        }
    }


    /**
     * Ends the update with CANCELLED, which powers the reader off in handleResult.
     */
    public void cancelFirmwareUpdate() {
        onFileLoadResult(CardReaderResultEvent.Result.CANCELLED);
    }

    /**
     * Each outcome is written to the shared model before the caller's callback runs, so the
     * callback can read getFirmwareInfo or isUpdateAvailable.
     */
    public void checkForFirmwareUpdate(final OnFirmwareInfoResult callback, final CardReaderDeviceInfo deviceInfo) {
        this.mFirmwareDownloadController.getFirmwareUpdateInfo(new FirmwareDownloadController.OnFirmwareInfoResult() {
            @Override
            public void onFirmwareUpdateFound(FirmwareInfo firmwareInfo) {
                setFirmwareInfo(deviceInfo, firmwareInfo);
                callback.onFirmwareUpdateFound();
            }

            @Override
            public void onNoFirmwareUpdateFound() {
                setNoUpdateAvailable(deviceInfo);
                callback.onNoFirmwareUpdateFound();
            }
        }, deviceInfo, this.mRpcReaderManager, this.mNetworkUtils);
    }

    /**
     * Makes the RPC only when the model asks for a check; otherwise it just clears the
     * user-notified flag if the mandatory deadline is soon. The caller gets no callback, and
     * errors are only logged.
     */
    public void checkForFirmwareUpdates(final CardReaderDeviceInfo cardReaderDeviceInfo) {
        if (!FirmwareUpdateInfoModel.Instance().shouldCheckForUpdates(cardReaderDeviceInfo)) {
            if (FirmwareUpdateInfoModel.Instance().isMandatoryDeadlineSoon()) {
                FirmwareUpdateInfoModel.Instance().setUserWasNotified(false);
            }
            return;
        }
        rpcActionGetFirmwareUpdateInfo action = new rpcActionGetFirmwareUpdateInfo(cardReaderDeviceInfo);
        // Points the action at the TXGW_READER_FW API.
        this.mNetworkUtils.setUrlsForRpcAction(action, Directive.Api.TXGW_READER_FW, null);
        this.mRpcReaderManager.postAction(action, new RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetFirmwareUpdateInfo>() {
            @Override
            public void onSuccess(rpcEventGetFirmwareUpdateInfo event) {
                if (event.getFirmwareInfo().isUpToDate()) {
                    setNoUpdateAvailable(cardReaderDeviceInfo);
                } else {
                    setFirmwareInfo(cardReaderDeviceInfo, event.getFirmwareInfo());
                }
            }

            @Override
            public void onError(rpcEvent event) {
                Log.e("Error accessing firmware update API", event.getTechnicalErrorMessage());
            }

            @Override
            public void showErrorMessage(rpcEvent event) {
            }
        });
    }

    /**
     * Cancels the download, drops every pending Handler task (polls, retries and flag resets) and
     * clears both flags, but stays registered on the event bus.
     */
    public void cleanup() {
        this.mFirmwareDownloadController.cancelFirmwareDownload();
        this.mHandler.removeCallbacksAndMessages(null);
        this.mIsFirmwareUpdateOnGoing = false;
        this.mIsRebooting = false;
    }

    public FirmwareInfo getFirmwareInfo() {
        return FirmwareUpdateInfoModel.Instance().getFirmwareInfo();
    }

    /**
     * True once startFirmwareDownload has handed the downloaded bytes to the file-load controller.
     */
    public boolean isReadyToUpload() {
        return this.mCardReaderFirmwareFileLoadController.hasFirmwareBytes();
    }

    public boolean isUpdateAvailable() {
        return FirmwareUpdateInfoModel.Instance().isUpdateAvailable();
    }

    /**
     * Device info after a reboot or reconnect means the reader is back, so the next file is sent
     * or the update finishes. It is received only between register and unregister.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderDeviceInfo(CardReaderDeviceInfoEvent event) {
        this.mIsRebooting = false;
        goToNextFile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(CardReaderErrorEvent event) {
        handleCardReaderError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(CardReaderNotFoundEvent event) {
        handleCardReaderError();
    }

    /**
     * A newly connected reader object is passed to the file-load controller before device info is
     * polled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(CardReaderReadyEvent event) {
        this.mCardReaderFirmwareFileLoadController
                .setPinPlusReaderDevice((PinPlusReaderDevice) this.mReaderCoreManager.getDevice());
        pollDeviceInfo();
    }

    @Override
    public void onFileLoadResult(CardReaderResultEvent.Result result) {
        // The built string is not used below.
        StringBuilder sb = new StringBuilder();
        sb.append("onFileLoadResult() ");
        sb.append(result);
        // Runs before every branch, so each result first resets the file-load controller.
        this.mCardReaderFirmwareFileLoadController.cleanup();
        switch (result) {
            case SUCCESS:
                handleSuccessCase();
                return;
            case CANCELLED:
                handleCancelledCase(result);
                return;
            case CANCELLATION_APP_IN_BACKGROUND:
                handleCancelledInBackground(result);
                return;
            case FAILURE:
                // On Air V4/V5 readers a failure does not end the update; the same file is retried
                // through scheduleRetry.
                if (this.mCardReaderHelper.isAirV4OrV5ReaderSaved()) {
                    scheduleRetry();
                    return;
                } else {
                    handleFailureCase(result);
                    return;
                }
            // Any other result value ends the update directly.
            default:
                handleResult(result);
                return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadFileResult(LoadFileResultEvent event) {
        // Each block acknowledged by the reader lets the file-load controller continue.
        this.mCardReaderFirmwareFileLoadController.onFileBlockLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareFileLoadResult(PrepareFileLoadResultEvent event) {
        // Once the reader has accepted the prepare step, the binary of the current file is sent.
        this.mCardReaderFirmwareFileLoadController.uploadBinary(this.mCurrentFile);
    }

    public void onViewPaused() {
        // Leaving the screen mid-update ends it with CANCELLATION_APP_IN_BACKGROUND.
        if (this.mIsFirmwareUpdateOnGoing) {
            abortFirmwareUpdate();
        }
    }

    public void register() {
        this.mEventBusWrapper.register(this);
    }

    public void setLoadFileBlockSize(int loadFileBlockSize) {
        this.mCardReaderFirmwareFileLoadController.setLoadFileBlockSize(loadFileBlockSize);
    }

    /**
     * getFirmwareInfo() must be non-null here. Downloaded bytes are handed to the file-load
     * controller before the caller is told of the success.
     */
    public void startFirmwareDownload(final OnFirmwareDownloadResult callback) {
        this.mIsFirmwareUpdateOnGoing = true;
        this.mFirmwareDownloadController.startFirmwareDownload(
                new FirmwareDownloadController.OnFirmwareDownloadResult() {
                    @Override
                    public void onFirmwareDownloadFailed() {
                        callback.onFirmwareDownloadFailed();
                    }

                    @Override
                    public void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareBytes) {
                        mCardReaderFirmwareFileLoadController.setFirmwareBytes(firmwareBytes);
                        callback.onFirmwareDownloadSucceeded();
                    }
                }, getFirmwareInfo().getFirmwareFiles());
    }

    public void startFirmwareUpload() {
        this.mIsFirmwareUpdateOnGoing = true;
        // The index and progress are reset and the bus registration is made before the first
        // upload, so the events it triggers are received.
        this.mCurrentFile = 0;
        this.mReaderQualityIndicatorEventHandler.start();
        this.mCardReaderFirmwareFileLoadController
                .setPinPlusReaderDevice((PinPlusReaderDevice) this.mReaderCoreManager.getDevice());
        this.mCardReaderFirmwareFileLoadController.resetProgress();
        register();
        uploadNextFile();
    }

    public void unregister() {
        this.mEventBusWrapper.unregister(this);
    }
}
