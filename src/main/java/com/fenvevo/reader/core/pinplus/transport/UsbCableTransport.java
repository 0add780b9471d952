/*
 * Talks to a card reader over a USB cable. The constructor finds the first attached device, opens
 * it and claims its vendor-specific interface. After a 500 ms delay on the main thread it marks
 * the transport ready and starts a background reader thread. That thread polls the IN endpoint and
 * passes each chunk to an AirInputCacheManager, whose completion callback hands whole messages to
 * the listener's onReceive. sendData writes whole buffers to the OUT endpoint, and cleanup clears
 * the ready flag, which ends the reader loop, then releases the connection.
 */
package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.CardReaderHelper;
import com.fenvevo.reader.core.pinplus.AirInputCacheManager;
import com.fenvevo.reader.core.pinplus.CacheManager;

import java.nio.ByteBuffer;
import java.util.Collection;

public class UsbCableTransport implements CardReaderTransport {
    private Context mContext;
    /**
     * Volatile because it is set on the main thread or in cleanup and read by the reader thread's
     * loop.
     */
    private volatile boolean mIsTransportReady;
    private UsbEndpoint mReadEndpoint;
    /**
     * Reused receive buffer for the reader thread. One bulk read returns at most these 4096 bytes,
     * so longer data reaches mCacheManager as several chunks.
     */
    private ByteBuffer mReadBuffer = ByteBuffer.allocate(4096);
    private UsbEndpoint mWriteEndpoint;
    private UsbInterface mUsbInterface;
    private UsbDeviceConnection mConnection;
    private CacheManager mCacheManager;
    /**
     * Timeout for writes in sendData. Reads use a fixed 50 ms instead, so the loop returns often
     * to check the ready flag and whether the device is still attached.
     */
    private int mBulkTransferTimeout = 3000; //ms
    private final TransportListener mTransportListener;

    private final Object mReadBufferLock = new Object();

    public UsbCableTransport(Context context, TransportListener transportListener) {
        // The listener and context are set before prepare(), because prepare uses both and may
        // already report a failure through the listener.
        this.mTransportListener = transportListener;
        this.mContext = context;
        boolean deviceFound = prepare();

        if (deviceFound) {

            // Readiness, the ready callback and the reader thread all start 500 ms later on the
            // main looper. readData must run after mIsTransportReady is set, or its loop exits at
            // once. If no device is found, nothing is posted and the listener gets no callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsTransportReady = true;
                    mTransportListener.onTransportReady();
                    readData();
                }
            }, 500);
        }
    }

    /**
     * Runs on whichever thread noticed the detach, either the reader thread or a sendData caller.
     */
    private void onCableDetached() {
        Log.e("onCableDetached()");
        cleanup();
        mTransportListener.onTransportDisconnected();
    }

    private void onCommunicationFailed() {
        Log.e("onCommunicationFailed()");
        cleanup();
        mTransportListener.onFatalTransportError();
    }


	/*
     * Picks the first attached USB device, sets up the read and write endpoints
	 * of its vendor specific interfaces and claims them
	 */

    private boolean prepare() {
        // Created before the device search, so mCacheManager exists even when prepare returns
        // false.
        mCacheManager = new AirInputCacheManager(new CacheManager.MessageCompleteListener() {
            @Override
            public void onMessageComplete(byte[] message) {
                mTransportListener.onReceive(message);
            }
        });

        final UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        Collection<UsbDevice> usbDevices = usbManager.getDeviceList().values();
        if (usbDevices.isEmpty()) {
            return false;
        }

        // Only the first device in the manager's map is tried. An empty list returns false without
        // any listener call.
        UsbDevice usbDevice = usbDevices.iterator().next();

        new StringBuilder().append("devices found: ").append(usbDevice);

        boolean success = false;
        for (int i = 0; i <= usbDevice.getInterfaceCount() - 1; i++) {
            // Class 255 is the USB vendor-specific class. Each matching interface is opened and
            // claimed in turn, so if there are several, the fields end up referring to the last
            // one.
            if (usbDevice.getInterface(i).getInterfaceClass() == 255) {
                new StringBuilder().append("Interface details: ").append(usbDevice.getInterface(i));

                mUsbInterface = usbDevice.getInterface(i);

                // Expects two endpoints and uses the direction of endpoint 0 to decide the roles;
                // the other index takes the opposite direction.
                boolean inputInterfaceIsFirstInterface = mUsbInterface.getEndpoint(0).getDirection() == UsbConstants.USB_DIR_IN;

                if (inputInterfaceIsFirstInterface) {
                    mWriteEndpoint = mUsbInterface.getEndpoint(1);
                    mReadEndpoint = mUsbInterface.getEndpoint(0);
                } else {
                    mWriteEndpoint = mUsbInterface.getEndpoint(0);
                    mReadEndpoint = mUsbInterface.getEndpoint(1);
                }

                mConnection = usbManager.openDevice(usbDevice);

                boolean interfaceClaimSuccess = mConnection.claimInterface(mUsbInterface, true);
                // A failed claim closes the connection and reports a fatal error through
                // onCommunicationFailed, even during construction. It then returns false, so no
                // delayed start is posted.
                if (!interfaceClaimSuccess) {
                    Log.e("Cannot claim the interface: " + mUsbInterface);
                    onCommunicationFailed();
                    return false;
                }
                success = true;
            }
        }

        return success;
    }


    private void readData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (mIsTransportReady) {
                    if (!CardReaderHelper.isUSBDeviceStillAttached(mContext)) {
                        onCableDetached();
                        return;
                    }

                    // Blocks for up to 50 ms. A timeout yields 0 or less and the loop simply
                    // repeats.
                    int responseLength = mConnection.bulkTransfer(mReadEndpoint, mReadBuffer.array(), mReadBuffer.array().length, 50);

                    if (responseLength > 0) {
                        new StringBuilder().append("Incoming data. Length: ").append(responseLength);

                        // Copies out only the bytes received, since the buffer is reused. The
                        // previous clear left the position at 0, so get reads from the start.
                        byte[] byteArray = new byte[responseLength];
                        mReadBuffer.get(byteArray, 0, responseLength);
                        mReadBuffer.clear();
                        mCacheManager.addChunk(byteArray);
                    }
                }
            }
        }, "USB-Receiver").start();
    }

    @Override
    public boolean isConnected() {
        return mIsTransportReady;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void wakeup() {

    }

    /**
     * Synchronized with cleanup so the connection is not closed during a write. Blocks the calling
     * thread for up to mBulkTransferTimeout.
     */
    @Override
    public synchronized void sendData(final byte[] data) {

        if (!CardReaderHelper.isUSBDeviceStillAttached(mContext)) {
            onCableDetached();
            return;
        }

        // The cache manager is reset before the write, ahead of any reply the reader thread picks
        // up.
        mCacheManager.reset();

        int status = mConnection.bulkTransfer(mWriteEndpoint, data, data.length, mBulkTransferTimeout);

        // Here the listener hears of the error before cleanup runs, the reverse order of
        // onCommunicationFailed.
        if (status == -1) {
            Log.e("Cannot write to target");
            mTransportListener.onFatalTransportError();
            cleanup();
        } else {
            new StringBuilder().append("Data transferred. Length: ").append(status);
            mTransportListener.onMessageSent();
        }
    }

    @Override
    public synchronized void cleanup() {
        // The flag is cleared first so the reader loop stops after its current read. A null
        // connection means prepare never opened a device.
        mIsTransportReady = false;
        if (mConnection == null) {
            return;
        }
        mConnection.releaseInterface(mUsbInterface);
        mConnection.close();
    }
}
