package com.fenvevo.merchant.reader.models;

import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

/**
 * What the firmware server said about the connected reader, kept for the session. A reader is
 * checked again when another reader (or firmware version) connects, or after CHECK_INTERVAL_MS.
 */
public class FirmwareUpdateInfoModel {

    static final long CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000;
    static final long DEADLINE_SOON_MS = 7L * 24 * 60 * 60 * 1000;

    private static FirmwareUpdateInfoModel sInstance = new FirmwareUpdateInfoModel();

    private String mCheckedSerialNumber;
    private String mCheckedFirmwareVersion;
    private long mLastCheckMillis;
    private FirmwareInfo mFirmwareInfo;
    private boolean mUserWasNotified;

    public static synchronized FirmwareUpdateInfoModel Instance() {
        return sInstance;
    }

    /**
     * Forgets everything (after an update the reader has to be checked again).
     */
    public static synchronized void reset() {
        sInstance = new FirmwareUpdateInfoModel();
    }

    /**
     * Records the answer for this reader; a null info means no update is available.
     */
    public synchronized void updateFirmwareInfo(CardReaderDeviceInfo deviceInfo, FirmwareInfo firmwareInfo) {
        mCheckedSerialNumber = deviceInfo == null ? null : deviceInfo.getSerialNumber();
        mCheckedFirmwareVersion = deviceInfo == null ? null : deviceInfo.getFirmwareVersionString();
        mLastCheckMillis = System.currentTimeMillis();
        mFirmwareInfo = firmwareInfo;
        mUserWasNotified = false;
    }

    public synchronized boolean shouldCheckForUpdates(CardReaderDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        if (mLastCheckMillis == 0L) {
            return true;
        }
        if (!equal(mCheckedSerialNumber, deviceInfo.getSerialNumber())
                || !equal(mCheckedFirmwareVersion, deviceInfo.getFirmwareVersionString())) {
            return true;
        }
        return System.currentTimeMillis() - mLastCheckMillis >= CHECK_INTERVAL_MS;
    }

    public synchronized boolean isUpdateAvailable() {
        return mFirmwareInfo != null && !mFirmwareInfo.isUpToDate() && !mFirmwareInfo.getFirmwareFiles().isEmpty();
    }

    /**
     * True when an available update becomes mandatory within DEADLINE_SOON_MS (or already is).
     */
    public synchronized boolean isMandatoryDeadlineSoon() {
        if (!isUpdateAvailable() || mFirmwareInfo.getMandatoryDeadlineMillis() <= 0L) {
            return false;
        }
        return mFirmwareInfo.getMandatoryDeadlineMillis() - System.currentTimeMillis() <= DEADLINE_SOON_MS;
    }

    public synchronized FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }

    public synchronized boolean wasUserNotified() {
        return mUserWasNotified;
    }

    public synchronized void setUserWasNotified(boolean userWasNotified) {
        mUserWasNotified = userWasNotified;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
