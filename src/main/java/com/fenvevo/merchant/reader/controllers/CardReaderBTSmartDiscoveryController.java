/*
 * Runs one Bluetooth Smart scan at a time for card readers and posts the devices it finds on the
 * event bus. startScan removes the bonds of paired devices whose names start with "Pin+". It then
 * builds the service UUID list from ReaderCoreManager's allowed UUIDs plus the PIN+ UUIDs and
 * starts a new scanner with this controller as callback. onScanResult collects the devices, sorts
 * them and posts a CardReaderBTScanResultEvent. mIsScanRunning links starting, aborting and result
 * delivery: a start while a scan runs first stops that scan, then restarts from the stop callback.
 */
package com.fenvevo.merchant.reader.controllers;

import android.bluetooth.BluetoothDevice;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.events.CardReaderBTScanResultEvent;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;
import com.fenvevo.reader.core.pinplus.transport.BtSmartPinPlusTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CardReaderBTSmartDiscoveryController implements BtSmartScanner.Callback {

    private final BluetoothHelper mBluetoothHelper;
    private final ReaderCoreManager mReaderCoreManager;
    private final Analytics mAnalyticsTracker;
    private final AffiliateModel mAffiliateModel;
    private final CardReaderHelper mCardReaderHelper;
    private final EventBusWrapper mEventBusWrapper;

    /**
     * Replaced with a new list at each scan start, so devices from an earlier scan are not carried
     * over.
     */
    private ArrayList<ScannedCardReaderDevice> mMeasuredDevices;
    /**
     * True from startScan until the scanner either delivers results or confirms a stop. startScan
     * and abortScan read it to decide whether a scan must be stopped first.
     */
    private boolean mIsScanRunning;
    /**
     * Scanner of the latest scan. stopScan acts on this instance, so it must already have been set
     * by a startScan.
     */
    private BtSmartScanner mBtSmartScanner;
    private String mPreviousAddress;

    @Inject
    public CardReaderBTSmartDiscoveryController(BluetoothHelper bluetoothHelper,
            ReaderCoreManager readerCoreManager,
            Analytics analyticsTracker,
            AffiliateModel affiliateModel,
            CardReaderHelper cardReaderHelper,
            EventBusWrapper eventBusWrapper) {
        mBluetoothHelper = bluetoothHelper;
        mReaderCoreManager = readerCoreManager;
        mAnalyticsTracker = analyticsTracker;
        mAffiliateModel = affiliateModel;
        mCardReaderHelper = cardReaderHelper;
        mEventBusWrapper = eventBusWrapper;
    }

    /**
     * Synchronized on this controller, so adds coming from different threads do not interleave.
     */
    private synchronized void addDeviceToList(ScannedCardReaderDevice device) {
        mMeasuredDevices.add(device);
    }

    /**
     * Sorts the collected devices by their own ordering, then posts them in a
     * CardReaderBTScanResultEvent.
     */
    private void sendResults() {
        Collections.sort(mMeasuredDevices);
        CardReaderBTScanResultEvent event = new CardReaderBTScanResultEvent(mMeasuredDevices);

        mEventBusWrapper.postEvent(event);
    }

    /**
     * The running flag is cleared only in the scanner's stop callback, not at once. A start made
     * while the stop is pending therefore still sees a running scan. The optional listener is told
     * once the stop has completed.
     */
    private void stopScan(final ScanAbortListener firstScanAbortListener) {

        ScanAbortListener listener = firstScanAbortListener;

        mBtSmartScanner.stopScan(new BtSmartScanner.ScanStopListener() {
            @Override
            public void onScanStopped() {
                mIsScanRunning = false;
                if (listener != null) {
                    listener.onScanAborted();
                }
            }
        });
    }

    /**
     * Removes the bond of every paired device whose name starts with "Pin+". Devices with a null
     * name are skipped.
     */
    private void unbondPinPlusReaders() {
        for (BluetoothDevice btDevice : mBluetoothHelper.getBondedDevices()) {
            if (btDevice.getName() != null) {
                if (btDevice.getName().startsWith("Pin+")) {
                    Log.d("Removing bond with " + btDevice.getName());
                    mBluetoothHelper.removeBond(btDevice);
                }
            }
        }
    }

    /**
     * Stops a running scan and notifies the listener after the stop completes. If no scan is
     * running, the listener, when given, is notified at once.
     */
    public void abortScan(ScanAbortListener listener) {
        if (mIsScanRunning) {
            stopScan(listener);
        } else if (listener != null) {
            listener.onScanAborted();
        }
    }

    /**
     * Any delivered result ends the scan. Even an empty list still posts an event, with no devices
     * in it.
     */
    @Override
    public void onScanResult(List<ScannedCardReaderDevice> devices) {
        mIsScanRunning = false;
        for (ScannedCardReaderDevice device : devices) {
            addDeviceToList(device);
        }
        sendResults();
    }

    public void startScan() {
        startScan(null);
    }

    /**
     * Example: a call made while a scan runs logs and tracks the clash, then stops the scan. Its
     * stop callback calls startScan(previousAddress) again, which now finds the flag cleared and
     * starts normally.
     */
    public void startScan(final String previousAddress) {
        Log.dAndCrashTracker("startScan() with previous address " + previousAddress);
        if (mIsScanRunning) {
            Log.e("Scan is already running, aborting previous scan!");
            ReaderMonitoringTracking.trackBtScanAlreadyRunning(mAnalyticsTracker, mCardReaderHelper.getReaderModelName());
            stopScan(new ScanAbortListener() {
                @Override
                public void onScanAborted() {
                    startScan(previousAddress);
                }
            });
            return;
        }

        // The flag is set before the scanner starts, so a second call in the meantime takes the
        // stop-and-restart branch.
        mIsScanRunning = true;
        mPreviousAddress = previousAddress;
        // Allowed UUIDs come first, then the PIN+ service UUIDs. Duplicates are not removed.
        ArrayList<UUID> devices = new ArrayList<>();
        devices.addAll(mReaderCoreManager.getAllowedUUIDs());
        devices.addAll(BtSmartPinPlusTransport.PINPLUS_SERVICE_UUIDS);

        // Bonds are removed before the new scanner is created and started.
        unbondPinPlusReaders();

        mMeasuredDevices = new ArrayList<>();
        mBtSmartScanner = new SumUpBtSmartScanner(mBluetoothHelper, devices, mPreviousAddress);
        mBtSmartScanner.startScan(this);
    }


    /**
     * Called once a scan has stopped, or at once when abortScan finds no scan running.
     */
    public interface ScanAbortListener {
        void onScanAborted();
    }
}
