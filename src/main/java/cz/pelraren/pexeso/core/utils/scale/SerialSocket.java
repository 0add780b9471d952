package cz.pelraren.pexeso.core.utils.scale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Build;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

/**
 * One open USB serial link: a reader thread hands every chunk it reads to the listener, and a
 * "disconnect" broadcast (Constants.INTENT_ACTION_DISCONNECT) closes it.
 */
public class SerialSocket implements Runnable {

    private static final int WRITE_WAIT_MILLIS = 2000;
    private static final int READ_WAIT_MILLIS = 200;

    private final Context context;
    private final BroadcastReceiver disconnectBroadcastReceiver;
    private SerialListener listener;
    private UsbDeviceConnection connection;
    private UsbSerialPort serialPort;
    private volatile boolean running = false;

    public SerialSocket(Context context, UsbDeviceConnection connection, UsbSerialPort serialPort) {
        this.context = context;
        this.connection = connection;
        this.serialPort = serialPort;
        this.disconnectBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null)
                    listener.onSerialIoError(new IOException("background disconnect"));
                disconnect();
            }
        };
    }

    String getName() {
        return serialPort == null ? "" : serialPort.getClass().getSimpleName();
    }

    /** Starts reading; the port must already be open. */
    void connect(SerialListener listener) throws IOException {
        if (serialPort == null || connection == null)
            throw new IOException("not connected");
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Constants.INTENT_ACTION_DISCONNECT);
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(disconnectBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(disconnectBroadcastReceiver, filter);
        running = true;
        Thread reader = new Thread(this, "serial-reader");
        reader.setDaemon(true);
        reader.start();
    }

    void disconnect() {
        listener = null;
        running = false;
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (Exception ignored) {
            }
            serialPort = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
        try {
            context.unregisterReceiver(disconnectBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    void write(byte[] data) throws IOException {
        if (serialPort == null)
            throw new IOException("not connected");
        serialPort.write(data, WRITE_WAIT_MILLIS);
    }

    @Override
    public void run() {
        try {
            byte[] buffer = new byte[4096];
            while (running) {
                UsbSerialPort port = serialPort;
                if (port == null)
                    break;
                int len = port.read(buffer, READ_WAIT_MILLIS);
                if (len > 0) {
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    SerialListener l = listener;
                    if (l != null)
                        l.onSerialRead(data);
                }
            }
        } catch (Exception e) {
            running = false;
            SerialListener l = listener;
            if (l != null)
                l.onSerialIoError(e);
        }
    }
}
