/*
 * Finds a connected USB device, checks that it can be used as a Solo reader, and gets USB
 * permission for it, reporting the outcome as bus events. discover refreshes the device, rejects
 * missing or ineligible devices with UsbConnectionFailedEvent, and then either posts
 * UsbConnectionEvent at once or asks the system for permission. The reply comes back as a
 * broadcast to mUsbReceiver, which unregisters itself and posts the matching event. mDevice is
 * shared state that discover and isPermissionGranted refresh before use.
 */
package com.fenvevo.merchant.reader.controllers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.events.UsbConnectionEvent;
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;

import javax.inject.Inject;

public class UsbDiscoveryController {

    /**
     * The same action string builds the PendingIntent and the receiver's filter; they must stay
     * equal or the permission reply is never received.
     */
    private static final String ACTION_USB_PERMISSION = "com.fenvevo.merchant.USB_PERMISSION";
    private Context mContext;
    private EventBusWrapper mEventBusWrapper;
    private SoloUsbIdentifier mSoloUsbIdentifier;
    private ReaderOSUtils mReaderOSUtils;
    public UsbDevice mDevice;
    public UsbManager mUsbManager;

    @Inject
    public UsbDiscoveryController(EventBusWrapper eventBusWrapper, ReaderOSUtils readerOSutils, SoloUsbIdentifier soloUsbIdentifier) {
        // Takes the context from the module's global state, so that state must be set up before
        // this controller is built.
        mContext = ReaderModuleCoreState.Instance().getContext();
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mSoloUsbIdentifier = soloUsbIdentifier;
        mEventBusWrapper = eventBusWrapper;
        mReaderOSUtils = readerOSutils;
        // retrieve connected device
        mDevice = mReaderOSUtils.retrieveConnectedUsbDevice(mContext);
    }

    private void handleUsbPermission() {
        if (mUsbManager.hasPermission(mDevice)) {
            mEventBusWrapper.postEvent(new UsbConnectionEvent());
        } else {
            // setPackage keeps the broadcast inside this app, and FLAG_MUTABLE lets the system add
            // EXTRA_PERMISSION_GRANTED to the intent.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
            // The receiver is registered before the request is made so that the system's reply
            // cannot arrive before anyone is listening.
            mContext.registerReceiver(mUsbReceiver, permissionFilter);
            mUsbManager.requestPermission(mDevice, permissionIntent);
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignores any broadcast whose action is not the permission reply.
            if (ACTION_USB_PERMISSION.equals(action)) {
                boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permissionGranted) {
                    // The receiver unregisters in both branches before posting, so each request
                    // gets exactly one reply.
                    unregister();
                    mEventBusWrapper.postEvent(new UsbConnectionEvent());
                } else {
                    Log.w("Permission denied");
                    unregister();
                    mEventBusWrapper.postEvent(new UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.PERMISSION_DENIED));
                }
            }
        }
    };

    private void unregister() {
        mContext.unregisterReceiver(mUsbReceiver);
    }

    /**
     * Checks run in order: any device, then Solo eligibility, then permission; the first failure
     * posts its reason and stops.
     */
    public void discover() {
        // Refresh the connected device before checking it
        mDevice = mReaderOSUtils.retrieveConnectedUsbDevice(mContext);
        if (!mSoloUsbIdentifier.isAnyUsbDeviceConnected()) {
            mEventBusWrapper.postEvent(new UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.NO_USB_DEVICE));
            return;
        }
        if (!mSoloUsbIdentifier.isEligibleToConnect()) {
            Log.w("UsbDevice plugged in is not Solo");
            mEventBusWrapper.postEvent(new UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.NO_SOLO_USB_DEVICE));
            return;
        }
        handleUsbPermission();
    }

    public boolean isPermissionGranted() {
        // With nothing plugged in, mDevice is not refreshed and keeps its last value.
        if (!mSoloUsbIdentifier.isAnyUsbDeviceConnected()) {
            return false;
        }
        mDevice = mReaderOSUtils.retrieveConnectedUsbDevice(mContext);
        return mUsbManager.hasPermission(mDevice);
    }
}
