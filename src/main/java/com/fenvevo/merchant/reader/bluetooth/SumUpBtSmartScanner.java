package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for readers advertising one of the allowed services for SCAN_DURATION_MS, then reports
 * every reader seen (each once, with its strongest signal). When the reader used before
 * (previousAddress) shows up, the scan ends at once. Without Bluetooth the scan reports no reader.
 */
public class SumUpBtSmartScanner implements BtSmartScanner {

    static final long SCAN_DURATION_MS = 6000;

    private final BluetoothHelper mBluetoothHelper;
    private final List<UUID> mAllowedServiceUUIDs;
    private final String mPreviousAddress;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ScannedCardReaderDevice> mDevices = new LinkedHashMap<>();
    private BluetoothLeScanner mScanner;
    private Callback mCallback;
    private boolean mScanning;

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            finishScan();
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceSeen(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onDeviceSeen(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e("Bluetooth Smart scan failed: " + errorCode);
            finishScan();
        }
    };

    public SumUpBtSmartScanner(BluetoothHelper bluetoothHelper, List<UUID> allowedServiceUUIDs, String previousAddress) {
        mBluetoothHelper = bluetoothHelper;
        mAllowedServiceUUIDs = allowedServiceUUIDs == null ? new ArrayList<UUID>() : new ArrayList<>(allowedServiceUUIDs);
        mPreviousAddress = previousAddress;
    }

    @Override
    public void startScan(Callback callback) {
        mCallback = callback;
        mDevices.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mScanner = adapter == null || !mBluetoothHelper.isBluetoothEnabled() ? null : adapter.getBluetoothLeScanner();
        mScanning = true;
        if (mScanner == null) {
            Log.w("Bluetooth Smart scan not possible: Bluetooth is off or missing");
            mHandler.post(mScanTimeout);
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : mAllowedServiceUUIDs) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            mScanner.startScan(filters, settings, mScanCallback);
        } catch (SecurityException | IllegalStateException e) {
            Log.e("Bluetooth Smart scan could not start: " + e.getMessage());
            mScanner = null;
            mHandler.post(mScanTimeout);
            return;
        }
        mHandler.postDelayed(mScanTimeout, SCAN_DURATION_MS);
    }

    private void onDeviceSeen(final ScanResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mScanning || result.getDevice() == null) {
                    return;
                }
                UUID serviceUUID = findAllowedService(result.getScanRecord());
                if (serviceUUID == null) {
                    return;
                }
                String address = result.getDevice().getAddress();
                ScannedCardReaderDevice known = mDevices.get(address);
                if (known == null || result.getRssi() > known.getRssi()) {
                    String name = result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
                            ? result.getScanRecord().getDeviceName() : safeName(result);
                    mDevices.put(address, new ScannedCardReaderDevice(address, name, serviceUUID, result.getRssi(),
                            address.equalsIgnoreCase(String.valueOf(mPreviousAddress))));
                }
                if (mPreviousAddress != null && mPreviousAddress.equalsIgnoreCase(address)) {
                    finishScan();
                }
            }
        });
    }

    private static String safeName(ScanResult result) {
        try {
            return result.getDevice().getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    private UUID findAllowedService(ScanRecord record) {
        if (record == null || record.getServiceUuids() == null) {
            return null;
        }
        for (ParcelUuid uuid : record.getServiceUuids()) {
            if (mAllowedServiceUUIDs.contains(uuid.getUuid())) {
                return uuid.getUuid();
            }
        }
        return null;
    }

    private void stopLeScan() {
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.w("Bluetooth Smart scan stop failed: " + e.getMessage());
            }
            mScanner = null;
        }
    }

    private void finishScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        stopLeScan();
        Callback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onScanResult(new ArrayList<>(mDevices.values()));
        }
    }

    @Override
    public void stopScan(final ScanStopListener listener) {
        mScanning = false;
        mCallback = null;
        stopLeScan();
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanStopped();
                }
            });
        }
    }
}
