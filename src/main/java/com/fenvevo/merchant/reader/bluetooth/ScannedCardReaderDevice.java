package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.models.Reader;

import java.util.UUID;

/**
 * A reader seen in a scan. Sorted with the reader used before first, then by signal strength
 * (nearest first).
 */
public class ScannedCardReaderDevice implements Comparable<ScannedCardReaderDevice> {

    private final String mAddress;
    private final String mName;
    private final UUID mServiceUUID;
    private final int mRssi;
    private final boolean mPreviouslyUsed;

    public ScannedCardReaderDevice(String address, String name, UUID serviceUUID, int rssi, boolean previouslyUsed) {
        mAddress = address;
        mName = name;
        mServiceUUID = serviceUUID;
        mRssi = rssi;
        mPreviouslyUsed = previouslyUsed;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public UUID getServiceUUID() {
        return mServiceUUID;
    }

    public int getRssi() {
        return mRssi;
    }

    public boolean isPreviouslyUsed() {
        return mPreviouslyUsed;
    }

    /**
     * The reader family by the service it advertises (null when unknown).
     */
    public Reader.Type getReaderType() {
        return Reader.Type.fromServiceUUID(mServiceUUID);
    }

    @Override
    public int compareTo(ScannedCardReaderDevice other) {
        if (mPreviouslyUsed != other.mPreviouslyUsed) {
            return mPreviouslyUsed ? -1 : 1;
        }
        return Integer.compare(other.mRssi, mRssi);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScannedCardReaderDevice && mAddress != null
                && mAddress.equals(((ScannedCardReaderDevice) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress == null ? 0 : mAddress.hashCode();
    }

    @Override
    public String toString() {
        return "ScannedCardReaderDevice{" + mName + ", " + mAddress + ", rssi=" + mRssi + "}";
    }
}
