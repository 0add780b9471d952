package cz.pelraren.pexeso.core.utils.scale;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Keeps the serial link to the scale alive while activities come and go. The socket's events are
 * passed to the attached listener on the main thread; while no listener is attached they are
 * queued and handed over by attach().
 */
public class SerialService extends Service implements SerialListener {

    public class SerialBinder extends Binder {
        public SerialService getService() {
            return SerialService.this;
        }
    }

    private enum QueueType {Connect, ConnectError, Read, IoError}

    private static class QueueItem {
        final QueueType type;
        final byte[] data;
        final Exception e;

        QueueItem(QueueType type, byte[] data, Exception e) {
            this.type = type;
            this.data = data;
            this.e = e;
        }
    }

    private final Handler mainLooper = new Handler(Looper.getMainLooper());
    private final IBinder binder = new SerialBinder();
    private final Queue<QueueItem> queue = new ArrayDeque<>();

    private SerialSocket socket;
    private SerialListener listener;
    private boolean connected;

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Opens the link; events go to the attached listener. */
    public void connect(SerialSocket socket) throws IOException {
        if (this.socket != null)
            disconnect();
        this.socket = socket;
        connected = true;
        try {
            socket.connect(this);
        } catch (IOException e) {
            connected = false;
            this.socket = null;
            throw e;
        }
    }

    public void disconnect() {
        connected = false;
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    public void write(byte[] data) throws IOException {
        if (!connected || socket == null)
            throw new IOException("not connected");
        socket.write(data);
    }

    /** Makes the listener receive the events, first those that arrived while nobody listened. */
    public void attach(SerialListener listener) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
            throw new IllegalArgumentException("not in main thread");
        synchronized (this) {
            this.listener = listener;
        }
        QueueItem item;
        while (true) {
            synchronized (this) {
                item = queue.poll();
            }
            if (item == null)
                break;
            deliver(listener, item);
            if (item.type == QueueType.ConnectError || item.type == QueueType.IoError)
                disconnect();
        }
    }

    public void detach() {
        synchronized (this) {
            listener = null;
        }
    }

    private void deliver(SerialListener target, QueueItem item) {
        switch (item.type) {
            case Connect:
                target.onSerialConnect();
                break;
            case ConnectError:
                target.onSerialConnectError(item.e);
                break;
            case Read:
                target.onSerialRead(item.data);
                break;
            case IoError:
                target.onSerialIoError(item.e);
                break;
        }
    }

    private void post(final QueueItem item) {
        if (item.type == QueueType.ConnectError || item.type == QueueType.IoError)
            connected = false;
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                SerialListener target;
                synchronized (SerialService.this) {
                    target = listener;
                    if (target == null) {
                        queue.add(item);
                        return;
                    }
                }
                deliver(target, item);
                if (item.type == QueueType.ConnectError || item.type == QueueType.IoError)
                    disconnect();
            }
        });
    }

    @Override
    public void onSerialConnect() {
        if (connected)
            post(new QueueItem(QueueType.Connect, null, null));
    }

    @Override
    public void onSerialConnectError(Exception e) {
        if (connected)
            post(new QueueItem(QueueType.ConnectError, null, e));
    }

    @Override
    public void onSerialRead(byte[] data) {
        if (connected)
            post(new QueueItem(QueueType.Read, data, null));
    }

    @Override
    public void onSerialIoError(Exception e) {
        if (connected)
            post(new QueueItem(QueueType.IoError, null, e));
    }
}
