package cz.pelraren.pexeso.core.utils.scale;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * A scale attached as a plain USB device with bulk endpoints (no serial driver). ConnectBulk
 * opens the first such device (asking for permission with Constants.INTENT_ACTION_GRANT_USB when
 * needed), asks it for a weight ("S" + CR LF) and reads the answer.
 */
public class ScaleDriver {

    private static final String TAG = "ScaleDriver";
    private static final int TIMEOUT = 1000;
    private static final byte[] WEIGHT_REQUEST = "S\r\n".getBytes(StandardCharsets.US_ASCII);

    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private String lastAnswer = "";

    public String getLastAnswer() {
        return lastAnswer;
    }

    /** Opens the scale and reads one answer; returns false when no scale could be used. */
    public boolean ConnectBulk(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null)
            return false;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbInterface found = null;
            UsbEndpoint foundIn = null;
            UsbEndpoint foundOut = null;
            for (int i = 0; i < device.getInterfaceCount() && found == null; i++) {
                UsbInterface candidate = device.getInterface(i);
                UsbEndpoint candidateIn = null;
                UsbEndpoint candidateOut = null;
                for (int e = 0; e < candidate.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = candidate.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                        continue;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                        candidateIn = endpoint;
                    else
                        candidateOut = endpoint;
                }
                if (candidateIn != null) {
                    found = candidate;
                    foundIn = candidateIn;
                    foundOut = candidateOut;
                }
            }
            if (found == null)
                continue;
            if (!usbManager.hasPermission(device)) {
                int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                PendingIntent permission = PendingIntent.getBroadcast(context, 0,
                        new Intent(Constants.INTENT_ACTION_GRANT_USB).setPackage(context.getPackageName()), flags);
                usbManager.requestPermission(device, permission);
                return false;
            }
            close();
            UsbDeviceConnection opened = usbManager.openDevice(device);
            if (opened == null || !opened.claimInterface(found, true)) {
                if (opened != null)
                    opened.close();
                Log.d(TAG, "open failed");
                return false;
            }
            connection = opened;
            usbInterface = found;
            in = foundIn;
            out = foundOut;
            readWeight();
            return true;
        }
        return false;
    }

    /** Sends the weight request and returns the answer text ("" when the scale said nothing). */
    public String readWeight() {
        if (connection == null || in == null)
            return "";
        if (out != null)
            connection.bulkTransfer(out, WEIGHT_REQUEST, WEIGHT_REQUEST.length, TIMEOUT);
        byte[] buffer = new byte[Math.max(in.getMaxPacketSize(), 64)];
        int n = connection.bulkTransfer(in, buffer, buffer.length, TIMEOUT);
        lastAnswer = n > 0 ? new String(buffer, 0, n, StandardCharsets.US_ASCII) : "";
        Log.d(TAG, lastAnswer);
        return lastAnswer;
    }

    public void close() {
        if (connection != null) {
            if (usbInterface != null)
                connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        in = null;
        out = null;
    }
}
