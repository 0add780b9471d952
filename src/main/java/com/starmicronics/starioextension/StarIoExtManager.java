/*
 * Keeps one StarIOPort to a printer, a barcode reader or both, and turns polled device state into
 * listener events. connect registers Bluetooth and USB broadcast receivers, sets connected and
 * starts a ConnectThread. openPort acquires and checks the port, then starts the polling threads
 * that the Type asks for. PrinterStatusThread and BarcodeReaderThread hold the manager's monitor
 * while they use the port and the cached status fields, and they post an event only when a cached
 * value changes. Events go through the Handler as EventDispatcher runnables, which reach the
 * listener only while connected is true. Failures on tcp: ports can start a ReconnectThread, which
 * hands connectionCallback to closeConnection.
 */
package com.starmicronics.starioextension;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.util.Locale;

/**
 * The five status fields start as Invalid, and the polling threads below move them to a concrete
 * value or to Impossible. The public getters return whatever was cached at the last poll and never
 * query the device.
 */
public class StarIoExtManager {

    /**
     * Connect or Disconnect comes from bit 0x02 of the reader's status byte. Impossible is set
     * when a status query gets no matching reply within the timeout or when the port throws.
     */
    public enum BarcodeReaderStatus {
        Invalid,
        Impossible,
        Connect,
        Disconnect
    }

    /**
     * Open is chosen when the status compulsionSwitch flag equals cashDrawerOpenActiveHigh, and
     * Close otherwise. Impossible is set together with the other printer statuses when a status
     * read fails.
     */
    public enum CashDrawerStatus {
        Invalid,
        Impossible,
        Open,
        Close
    }

    public enum PrinterCoverStatus {
        Invalid,
        Impossible,
        Open,
        Close
    }

    /**
     * Empty takes priority over NearEmpty. Either the inner or the outer near-empty flag is enough
     * to give NearEmpty.
     */
    public enum PrinterPaperStatus {
        Invalid,
        Impossible,
        Ready,
        NearEmpty,
        Empty
    }

    public enum PrinterStatus {
        Invalid,
        Impossible,
        Online,
        Offline
    }

    /**
     * Standard starts only the printer status thread and OnlyBarcodeReader only the reader thread.
     * WithBarcodeReader starts both, and openPort also writes the barcode start command for it.
     */
    public enum Type {
        Standard, WithBarcodeReader, OnlyBarcodeReader
    }

    /**
     * Prefixes are compared against the lower-cased port name. tcp: enables automatic reconnect,
     * bt: and usb: make openPort post AccessoryConnect, and usb: adds a drain step before each
     * reader poll.
     */
    private static final String TCP_PREFIX = "tcp:";
    private static final String BT_PREFIX = "bt:";
    private static final String USB_PREFIX = "usb:";

    /**
     * Written under the manager lock by setListener, but read on the handler thread by
     * EventDispatcher.run.
     */
    private StarIoExtManagerListener listener = null;

    /**
     * Null whenever no port is held. Each polling round checks it under the manager lock and skips
     * its work while it is null.
     */
    StarIOPort port = null;

    /**
     * Set to true in connect before the ConnectThread starts, so a second connect call made while
     * the first is still opening gets AlreadyConnected. A user disconnect clears it in
     * closeConnection. EventDispatcher drops every event while it is false.
     */
    boolean connected = false;

    private Type type;
    String portName;
    private String portSettings;
    private int timeout;
    private Context context;

    PrinterStatus printerOnlineStatus = PrinterStatus.Invalid;

    PrinterPaperStatus printerPaperStatus = PrinterPaperStatus.Invalid;

    PrinterCoverStatus printerCoverStatus = PrinterCoverStatus.Invalid;

    CashDrawerStatus cashDrawerStatus = CashDrawerStatus.Invalid;

    BarcodeReaderStatus barcodeReaderStatus = BarcodeReaderStatus.Invalid;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so that
     * thread must have a Looper. Every listener call and connect-result callback runs on that
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Read by PrinterStatusThread on each poll. Changing it takes effect on the next round, and it
     * can flip the reported drawer state and post an event.
     */
    private boolean cashDrawerOpenActiveHigh = true;

    PortOpenThread portOpenThread = null;
    PrinterStatusThread printerStatusThread = null;
    BarcodeReaderThread barcodeReaderThread = null;
    /**
     * Replaced only when null or no longer alive, so these paths never start a second reconnect
     * while one is still running.
     */
    private ReconnectThread reconnectThread = null;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // constructor

    public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
        // Only stores the arguments. No port is opened and no receiver is registered until connect
        // is called.
        this.type = type;
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeout = timeout;
        this.context = context;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // public method

    static class ConnectResultCallbackExecutor implements Runnable {
        /**
         * Each event maps to exactly one callback method. Disconnect calls onDisconnected and the
         * others call onConnected with the matching result.
         */
        public enum ConnectionEvent {
            ConnectSuccess,
            ConnectFailure,
            ConnectAlreadyConnected,
            Disconnect
        }

        private ConnectionEvent event;
        private IConnectionCallback callback;

        public ConnectResultCallbackExecutor(ConnectionEvent event, IConnectionCallback callback) {
            this.event = event;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null callback is allowed: the runnable is still posted but does nothing.
            if (callback == null) {
                return;
            }
            switch (event) {
                case ConnectSuccess:
                    this.callback.onConnected(IConnectionCallback.ConnectResult.Success);
                    break;
                case ConnectFailure:
                    this.callback.onConnected(IConnectionCallback.ConnectResult.Failure);
                    break;
                case ConnectAlreadyConnected:
                    this.callback.onConnected(IConnectionCallback.ConnectResult.AlreadyConnected);
                    break;
                case Disconnect:
                    this.callback.onDisconnected();
                    break;
            }
        }
    }

    /**
     * Results are always delivered through the handler, even the immediate AlreadyConnected
     * answer, so callers never get a callback inline from connect.
     */
    public void connect(IConnectionCallback callback) {
        if (this.connected) {
            final ConnectResultCallbackExecutor executor =
                    new ConnectResultCallbackExecutor(
                            ConnectResultCallbackExecutor.ConnectionEvent.ConnectAlreadyConnected,
                            callback);
            this.handler.post(executor);
            return;
        }

        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // Because of the connected guard above, these registrations happen once per connect and
        // are matched by the unregister calls in closeConnection on a user disconnect.
        context.registerReceiver(usbReceiver, usbFilter);
        context.registerReceiver(bluetoothReceiver, btFilter);

        this.connected = true;
        final ConnectThread connectThread = new ConnectThread(this, callback);
        connectThread.start();
    }

    /**
     * Counts as a user operation. If connected is already false, the receivers are left alone, but
     * a DisconnectThread is still started with the callback.
     */
    public void disconnect(IConnectionCallback callback)  {
        this.closeConnection(true, callback);
    }

    /**
     * Returns the cached value from the last reader poll. It stays Invalid until the reader thread
     * has completed one poll.
     */
    public BarcodeReaderStatus getBarcodeReaderConnectStatus() {
        return this.barcodeReaderStatus;
    }

    public boolean getCashDrawerOpenActiveHigh() {
        return this.cashDrawerOpenActiveHigh;
    }

    public  CashDrawerStatus getCashDrawerOpenStatus() {
        return this.cashDrawerStatus;
    }

    /**
     * May return null before openPort succeeds or after the port has been released.
     */
    public StarIOPort getPort() {
        return this.port;
    }
    public PrinterCoverStatus getPrinterCoverOpenStatus() {
        return this.printerCoverStatus;
    }

    public PrinterStatus getPrinterOnlineStatus() {
        return this.printerOnlineStatus;
    }
    public PrinterPaperStatus getPrinterPaperReadyStatus() {
        return this.printerPaperStatus;
    }

    public void setCashDrawerOpenActiveHigh(boolean _cashDrawerOpenActiveHigh) {
        this.cashDrawerOpenActiveHigh = _cashDrawerOpenActiveHigh;
    }

    /**
     * Locks the same monitor as the polling threads, so it waits for any polling round that is in
     * progress.
     */
    public synchronized void setListener(StarIoExtManagerListener listener) {
        this.listener = listener;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // private method

    final boolean openPort() {
        // Takes the manager lock, which is reentrant, so the nested lock taken in PortOpenThread
        // is harmless. On any StarIOPortException the half-opened port is released, port returns
        // to null and the method returns false, leaving a later call free to retry.
        synchronized (this) {
            // An already-open port returns true at once and skips the accessory event and the
            // thread start-up below.
            if (port != null) {
                return true;
            }

            try {
                port = StarIOPort.getPort(portName, portSettings, timeout, context);

                // A port that opens but returns an empty status is treated as a failure, so a
                // device that does not answer is released instead of being kept.
                StarPrinterStatus status = port.retreiveStatus();
                if (status.rawLength == 0) {
                    throw new StarIOPortException("Status Length is 0.");
                }

                // The start command is written once per successful open, and only for the barcode
                // types.
                if (type == Type.WithBarcodeReader || type == Type.OnlyBarcodeReader) {
                    byte[] startBarcodeReadCommand = new byte[]{0x1b, 0x1d, 0x42, '3'};
                    port.writePort(startBarcodeReadCommand, 0, 4);
                }
            } catch (StarIOPortException e) {
                if (port != null) {
                    try {
                        // Errors from the release are swallowed because the port is being
                        // discarded either way. The original failure is reported by the false
                        // return.
                        StarIOPort.releasePort(port);
                    } catch (StarIOPortException ignore) {}
                    port = null;
                }
                return false;
            }
        }

        // Locale.ENGLISH keeps lower-casing independent of the device locale, so the prefix checks
        // always compare ASCII text. This part runs outside the lock.
        if (this.portName.toLowerCase(Locale.ENGLISH).startsWith(BT_PREFIX)
        || this.portName.toLowerCase(Locale.ENGLISH).startsWith(USB_PREFIX)) {
            final EventDispatcher dispatcher = new EventDispatcher(StatusEvent.AccessoryConnect);
            this.handler.post(dispatcher);
        }

        if (this.type == Type.Standard || this.type == Type.WithBarcodeReader) {
            // The isRunning flag, not thread liveness, decides whether a new thread is started. A
            // thread whose flag is still true is reused.
            if (printerStatusThread == null || !printerStatusThread.isRunning()) {
                printerStatusThread = new PrinterStatusThread();
                printerStatusThread.start();
            }
        }

        if (type == Type.WithBarcodeReader ||  type == Type.OnlyBarcodeReader) {
            if (barcodeReaderThread == null || !barcodeReaderThread.isRunning()) {
                barcodeReaderThread = new BarcodeReaderThread();
                barcodeReaderThread.start();
            }
        }

        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // inner class - PrinterStatusThread

    class PrinterStatusThread extends Thread {
        /**
         * Sleep between polls. It is taken outside the lock so other threads can use the port
         * between rounds.
         */
        private final int intervalMs = 1000;
        /**
         * 1000 × 60 × 5 = 300000 ms, or five minutes. After that long without an Updated event,
         * one is sent even if nothing changed.
         */
        private final int forceRefreshMs = 1000 * 60 * 5;

        /**
         * Accessed only through synchronized methods, so a stop request from another thread is
         * seen on the next check.
         */
        private boolean running = true;

        public synchronized void setRunning(boolean running) {
            this.running = running;
        }

        public synchronized boolean isRunning() {
            return this.running;
        }

        public void run() {
            StarPrinterStatus status;
            long lastTime = System.currentTimeMillis();

            while (isRunning()) {
                // The whole round runs under the manager lock, so openPort and the reader thread
                // cannot swap the port or change shared status in the middle of a poll.
                synchronized (StarIoExtManager.this) {
                    boolean eventFlag = false;

                    // Leaving this block skips the status check for this round
                    poll:
                    try {
                        // A missing port skips the device read but still falls through to the
                        // forced-refresh check below.
                        if (port == null) {
                            break poll;
                        }

                        status = new StarPrinterStatus();
                        status.offline = true;

                        // An empty status is thrown as a port error, which sends this round down
                        // the Impossible path.
                        status = port.retreiveStatus();
                        if (status.rawLength == 0) {
                            throw new StarIOPortException("Status Length is 0.");
                        }

                        // Each status group posts an event only on a change from the cached value,
                        // so a steady device produces no events between forced refreshes.
                        if (!status.offline) {
                            if (printerOnlineStatus != PrinterStatus.Online) {
                                eventFlag = true;
                                printerOnlineStatus = PrinterStatus.Online;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.PrinterOnline);
                                handler.post(dispatcher);
                            }
                        } else {
                            if (printerOnlineStatus != PrinterStatus.Offline) {
                                eventFlag = true;
                                printerOnlineStatus = PrinterStatus.Offline;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.PrinterOffline);
                                handler.post(dispatcher);
                            }
                        }

                        if (status.rawLength == 0) {
                            break poll;
                        }

                        // Example: receiptPaperEmpty and receiptPaperNearEmptyOuter both true
                        // reports Empty, because Empty is tested first.
                        if (status.receiptPaperEmpty) {
                            if (printerPaperStatus != PrinterPaperStatus.Empty) {
                                eventFlag = true;
                                printerPaperStatus = PrinterPaperStatus.Empty;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.PrinterPaperEmpty);
                                handler.post(dispatcher);
                            }
                        } else if (status.receiptPaperNearEmptyInner ||
                                status.receiptPaperNearEmptyOuter) {
                            if (printerPaperStatus != PrinterPaperStatus.NearEmpty) {
                                eventFlag = true;
                                printerPaperStatus = PrinterPaperStatus.NearEmpty;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.PrinterPaperNearEmpty);
                                handler.post(dispatcher);
                            }
                        } else {
                            if (printerPaperStatus != PrinterPaperStatus.Ready) {
                                eventFlag = true;
                                printerPaperStatus = PrinterPaperStatus.Ready;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.PrinterPaperReady);
                                handler.post(dispatcher);
                            }
                        }

                        if (status.coverOpen) {
                            if (printerCoverStatus != PrinterCoverStatus.Open) {
                                eventFlag = true;
                                printerCoverStatus = PrinterCoverStatus.Open;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.PrinterCoverOpen);
                                handler.post(dispatcher);
                            }
                        } else {
                            if (printerCoverStatus != PrinterCoverStatus.Close) {
                                eventFlag = true;
                                printerCoverStatus = PrinterCoverStatus.Close;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.PrinterCoverClose);
                                handler.post(dispatcher);
                            }
                        }

                        // Example: with cashDrawerOpenActiveHigh true, a true compulsionSwitch
                        // gives Open. With it set to false, the same switch reading gives Close.
                        if (status.compulsionSwitch == cashDrawerOpenActiveHigh) {
                            if (cashDrawerStatus != CashDrawerStatus.Open) {
                                eventFlag = true;
                                cashDrawerStatus = CashDrawerStatus.Open;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.CashDrawerOpen);
                                handler.post(dispatcher);
                            }
                        } else {
                            if (cashDrawerStatus != CashDrawerStatus.Close) {
                                eventFlag = true;
                                cashDrawerStatus = CashDrawerStatus.Close;
                                final EventDispatcher dispatcher =
                                        new EventDispatcher(StatusEvent.CashDrawerClose);
                                handler.post(dispatcher);
                            }
                        }
                    }
                    catch (StarIOPortException e) {
                        // All four printer statuses become Impossible together, with one
                        // PrinterImpossible event. Later failures find Impossible already set and
                        // neither post again nor start another reconnect. The next good read moves
                        // each status back on its own.
                        if (printerOnlineStatus != PrinterStatus.Impossible) {
                            eventFlag = true;
                            printerOnlineStatus = PrinterStatus.Impossible;
                            printerPaperStatus = PrinterPaperStatus.Impossible;
                            printerCoverStatus = PrinterCoverStatus.Impossible;
                            cashDrawerStatus = CashDrawerStatus.Impossible;
                            final EventDispatcher dispatcher =
                                    new EventDispatcher(StatusEvent.PrinterImpossible);
                            handler.post(dispatcher);

                            // The port is non-null here, because the exception can only be thrown
                            // after the null check above. Only tcp: ports get an automatic
                            // reconnect.
                            String portName = port.getPortName().toLowerCase();
                            if (portName.startsWith(TCP_PREFIX)) {
                                if (reconnectThread == null ||
                                        !reconnectThread.isAlive()) {
                                    reconnectThread = new ReconnectThread();
                                    reconnectThread.start();
                                }
                            }
                        }
                    }

                    // Forces an Updated event when at least five minutes have passed since the
                    // last one, even if no status changed this round.
                    if (System.currentTimeMillis() - lastTime >= forceRefreshMs) {
                        eventFlag = true;
                    }

                    if (eventFlag) {
                        // Starts at 0x08000000 and is cleared to 0 unless the printer is Offline.
                        // Example: Online, NearEmpty, cover Open and drawer Close gives 0x04 |
                        // 0x20000000 = 0x20000004. Offline with paper Empty gives 0x0800000c.
                        // Impossible leaves 0x08000000. Invalid counts as not Offline, so a forced
                        // refresh before any read reports 0.
                        int status_fw = 0x08000000;

                        if (printerOnlineStatus != PrinterStatus.Impossible) {
                            if (printerOnlineStatus != PrinterStatus.Offline) {
                                status_fw = 0;
                            }
                            if (printerPaperStatus == PrinterPaperStatus.Empty) {
                                status_fw |= 0x0c;
                            } else if (printerPaperStatus == PrinterPaperStatus.NearEmpty) {
                                status_fw |= 0x04;
                            }
                            if (printerCoverStatus == PrinterCoverStatus.Open) {
                                status_fw |= 0x20000000;
                            }
                            if (cashDrawerStatus == CashDrawerStatus.Open) {
                                status_fw |= 0x04000000;
                            }
                        }

                        // %08x writes eight zero-padded lowercase hex digits, so 0x20000004
                        // becomes "20000004".
                        String statusText = String.format("%08x", status_fw);
                        final EventDispatcher dispatcher = new EventDispatcher(StatusEvent.Updated);
                        dispatcher.setStatusText(statusText);
                        handler.post(dispatcher);

                        // The refresh timer restarts only when an Updated event is sent, so five
                        // minutes are counted from the last Updated event.
                        lastTime = System.currentTimeMillis();
                    }
                }

                // An interrupt only cuts the sleep short. The loop keeps going until
                // setRunning(false) is called.
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException ignore) {}
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // inner class - BarcodeReaderThread

    class BarcodeReaderThread extends Thread {
        /**
         * Each round first sleeps 200 ms. Every reply, whether status, header or payload, then
         * gets up to 500 ms from the moment its read loop starts.
         */
        private final int pollIntervalMs = 200;
        private final int responseTimeoutMs = 500;
        private boolean running = true;

        public synchronized void setRunning(boolean running) {
            this.running = running;
        }

        public synchronized boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            // Payloads larger than 1024 bytes are rejected further down, so this buffer holds one
            // full payload plus 8 bytes.
            final int receiveBufferSize = 1032;

            // A port exception ends the inner loop and marks the reader Impossible; an interrupt
            // ends it silently. The outer loop then
            // restarts with a fresh buffer as long as the thread is running.
            while (isRunning()) {
                byte[] readBuffer = new byte[receiveBufferSize];
                try {
                    while (isRunning()) {
                        // The sleep comes before the lock is taken, so the lock is never held
                        // while idle. An interrupt here leaves the inner loop through the outer
                        // catch.
                        Thread.sleep(pollIntervalMs);
                        synchronized (StarIoExtManager.this) {

                            // With no port, the inner loop ends. The outer loop then makes a new
                            // buffer and tries again after the next 200 ms sleep.
                            if (port == null) {
                                break;
                            }

                            // Starts the 5000 ms budget for the USB drain below.
                            long mTime = System.currentTimeMillis();

                            // On USB, a command is written and the replies are read and thrown
                            // away until no byte arrives for more than 100 ms. Because readBuffer
                            // is overwritten from index 0 each time, nothing from this drain is
                            // kept.
                            if (port.getPortName().toLowerCase(Locale.ENGLISH).startsWith(USB_PREFIX)) {
                                byte[] getStatusCommand = new byte[]{0x1b, 0x1e, 0x61, 0x00};
                                port.writePort(getStatusCommand, 0, 4);
                                final long pollDelayMs = 100;
                                long readTime = System.currentTimeMillis();

                                while (true) {
                                    int num = port.readPort(readBuffer, 0, readBuffer.length);

                                    // Any non-empty read pauses 10 ms and restarts the quiet
                                    // period, so a steady stream keeps the loop going.
                                    if (num != 0) {
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException ignore) {}
                                        readTime = System.currentTimeMillis();
                                    }

                                    // Example: if the last bytes arrived at t = 0, the loop exits
                                    // at the first check after t = 100 ms.
                                    if (pollDelayMs < System.currentTimeMillis() - readTime) {
                                        break;
                                    }

                                    // If the device keeps sending for more than five seconds, the
                                    // drain gives up with a port error, which marks the reader
                                    // Impossible.
                                    if (5000 < System.currentTimeMillis() - mTime) {
                                        throw new StarIOPortException("Error");
                                    }
                                }
                            }

                            // One read throws away stale input before the status query is sent, so
                            // an old reply cannot be matched as the new one.
                            port.readPort(readBuffer, 0, readBuffer.length);
                            byte[] command = new byte[]{0x1b, 0x1d, 0x42, '1'};
                            port.writePort(command, 0, 4);
                            long now = System.currentTimeMillis();
                            int readLength = 0;
                            boolean statusOk = false;
                            byte barcodeStatus = 0;

                            // Reads pile up in readBuffer until the 4-byte echo plus one status
                            // byte are found, or until 500 ms pass. Leaving on timeout keeps
                            // statusOk false.
                            while (isRunning()) {
                                readLength += port.readPort(readBuffer, readLength,
                                        readBuffer.length - readLength);
                                // At least 5 bytes are needed. The scan stops at readLength - 5 so
                                // that i + 4 stays in range. Example: readLength 7 scans i = 0, 1
                                // and 2.
                                if ((readLength - 4) >= 1) {
                                    boolean statusReceived = false;
                                    for (int i = 0; i <= readLength - 5; ++i) {
                                        if (readBuffer[i] == 0x1b &&
                                                readBuffer[i + 1] == 0x1d &&
                                                readBuffer[i + 2] == 0x42 &&
                                                readBuffer[i + 3] == '1') {
                                            // The status byte is the one right after the echoed
                                            // command.
                                            barcodeStatus = readBuffer[i + 4];
                                            statusReceived = true;
                                            break;
                                        }
                                    }
                                    if (statusReceived) {
                                        statusOk = true;
                                        break;
                                    }
                                }
                                if (System.currentTimeMillis() - now > responseTimeoutMs) {
                                    break;
                                }
                            }

                            final EventDispatcher dispatcher;

                            if (statusOk) {
                                // Example: status 0x03 sets Connect and then fetches data, 0x02
                                // sets Connect only, and 0x01 sets Disconnect and still fetches
                                // data.
                                if ((barcodeStatus & 0x02) != 0) {
                                    if ( barcodeReaderStatus != BarcodeReaderStatus.Connect) {
                                        barcodeReaderStatus = BarcodeReaderStatus.Connect;
                                        final EventDispatcher statusDispatcher =
                                                new EventDispatcher(StatusEvent.BarcodeReaderConnect);
                                        handler.post(statusDispatcher);
                                    }
                                } else {
                                    if (barcodeReaderStatus != BarcodeReaderStatus.Disconnect) {
                                        barcodeReaderStatus = BarcodeReaderStatus.Disconnect;
                                        final EventDispatcher statusDispatcher =
                                                new EventDispatcher(StatusEvent.BarcodeReaderDisconnect);
                                        handler.post(statusDispatcher);
                                    }
                                }

                                if ((barcodeStatus & 0x01) != 0) {
                                    // Stale input is discarded again before the data request, for
                                    // the same reason as before the status query.
                                    port.readPort(readBuffer, 0, readBuffer.length);
                                    command = new byte[]{0x1b, 0x1d, 0x42, '2'};
                                    port.writePort(command, 0, 4);
                                    now = System.currentTimeMillis();
                                    readLength = 0;
                                    int offset = 0;
                                    int dataSize = 0;
                                    boolean headerReceive = false;

                                    while (isRunning()) {
                                        readLength += port.readPort(readBuffer, readLength,
                                                readBuffer.length - readLength);
                                        // At least 6 bytes are needed, for the 4-byte header and
                                        // the 2-byte length, so the scan stops at readLength - 6.
                                        if ((readLength - 5) >= 1) {
                                            boolean headerOk = false;
                                            for (int i = 0; i <= readLength - 6; ++i) {
                                                if (readBuffer[i] == 0x1b &&
                                                        readBuffer[i + 1] == 0x1d &&
                                                        readBuffer[i + 2] == 0x42 &&
                                                        readBuffer[i + 3] == '2') {
                                                    // little-endian data length follows the header
                                                    dataSize = ByteDecoder.toUnsignedInt(readBuffer[i + 4]) +
                                                            ByteDecoder.toUnsignedInt(readBuffer[i + 5]) * 256;
                                                    // The payload is moved to the front of the buffer so
                                                    // that readLength counts payload bytes only.
                                                    // Example: header at i = 2 with readLength 20 gives
                                                    // offset 8, and 12 bytes move to index 0. Length
                                                    // bytes 0x10 and 0x01 give 16 + 256 = 272.
                                                    offset = i + 6;
                                                    readLength -= offset;
                                                    System.arraycopy(readBuffer, offset,
                                                            readBuffer, 0, readLength);
                                                    headerOk = true;
                                                    break;
                                                }
                                            }
                                            if (headerOk) {
                                                headerReceive = true;
                                                break;
                                            }
                                        }
                                        if (System.currentTimeMillis() - now > responseTimeoutMs) {
                                            break;
                                        }
                                    }

                                    if (headerReceive) {
                                        // A declared size above 1024 posts nothing, and its bytes
                                        // are left to be discarded by the next round's drain
                                        // reads.
                                        if (dataSize <= 1024) {
                                            now = System.currentTimeMillis();
                                            // Keeps reading until the declared size has arrived or
                                            // 500 ms pass. This loop is stopped by interruption,
                                            // not by the running flag.
                                            while (!isInterrupted() &&
                                                    dataSize > readLength) {
                                                readLength += port.readPort(readBuffer, readLength,
                                                        readBuffer.length - readLength);
                                                if (System.currentTimeMillis() - now > responseTimeoutMs) {
                                                    break;
                                                }
                                            }

                                            // Example: a declared size of 10 with 7 bytes read at
                                            // timeout posts those 7 bytes. If 12 bytes were read,
                                            // more than declared, nothing is posted.
                                            if (readLength <= dataSize) {
                                                // The payload is copied out because readBuffer is
                                                // reused every round. setBarcodeData clones it
                                                // again.
                                                byte[] barcodeData = new byte[readLength];
                                                System.arraycopy(readBuffer, 0, barcodeData, 0, readLength);
                                                dispatcher =
                                                        new EventDispatcher(
                                                                StatusEvent.BarcodeDataReceive);
                                                dispatcher.setBarcodeData(barcodeData);
                                                handler.post(dispatcher);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A missing status reply posts BarcodeReaderImpossible only on the
                                // first transition. A reconnect is started only for an
                                // OnlyBarcodeReader device on a tcp: port, because otherwise the
                                // printer thread decides that.
                                if (barcodeReaderStatus != BarcodeReaderStatus.Impossible) {
                                    barcodeReaderStatus = BarcodeReaderStatus.Impossible;
                                    if (type == Type.OnlyBarcodeReader) {
                                        if (port.getPortName().toLowerCase(Locale.ENGLISH).
                                                startsWith(TCP_PREFIX)) {
                                            if (reconnectThread == null ||
                                                    !reconnectThread.isAlive()) {
                                                reconnectThread = new ReconnectThread();
                                                reconnectThread.start();
                                            }
                                        }
                                    }

                                    dispatcher = new EventDispatcher(StatusEvent.BarcodeReaderImpossible);
                                    handler.post(dispatcher);
                                }
                            }
                        }
                    }
                } catch (StarIOPortException e) {
                    // Leaving the synchronized block through the exception released the lock, so
                    // it is taken again before the shared status and reconnectThread are updated.
                    // This path checks the field portName, while the path above checks
                    // port.getPortName().
                    synchronized (StarIoExtManager.this) {
                        if (barcodeReaderStatus != BarcodeReaderStatus.Impossible) {
                            barcodeReaderStatus = BarcodeReaderStatus.Impossible;
                            if (type == Type.OnlyBarcodeReader &&
                                    portName.toLowerCase(Locale.ENGLISH).startsWith(TCP_PREFIX)) {
                                if (reconnectThread == null || !reconnectThread.isAlive()) {
                                    reconnectThread = new ReconnectThread();
                                    reconnectThread.start();
                                }
                            }
                            handler.post(new EventDispatcher(StatusEvent.BarcodeReaderImpossible));
                        }
                    }
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // inner class - PortOpenThread

    class PortOpenThread extends Thread {
        /**
         * 50 waits of 100 ms give about five seconds between open attempts. A stop request is seen
         * within about one 100 ms sleep.
         */
        private final int sleepMs = 100;
        private final int retryLimit = 50;

        private boolean running = true;

        public synchronized void setRunning(boolean running) {
            this.running = running;
        }

        public synchronized boolean isRunning() {
            return this.running;
        }

        /**
         * Retries openPort until it succeeds or setRunning(false) is called. Success clears the
         * flag itself, so isRunning reads false once the port is open.
         */
        public void run() {
            while (isRunning()) {
                boolean openResult;
                synchronized (StarIoExtManager.this) {
                    openResult = openPort();
                }
                if (openResult) {
                    setRunning(false);
                    break;
                }
                for (int i = 0; i < retryLimit && isRunning(); ++i) {
                    try {
                        Thread.sleep(sleepMs, 0);
                    } catch (InterruptedException ignore) {}
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // enum - StatusEvent

    enum StatusEvent {
        /**
         * Each value maps to one listener method in EventDispatcher.run. Updated carries
         * statusText and BarcodeDataReceive carries barcodeData.
         */
        PrinterImpossible,
        AccessoryConnect,
        AccessoryConnectFailure,
        AccessoryDisconnect,

        PrinterOnline,
        PrinterOffline,
        PrinterPaperReady,
        PrinterPaperNearEmpty,
        PrinterPaperEmpty,
        PrinterCoverOpen,
        PrinterCoverClose,
        CashDrawerOpen,
        CashDrawerClose,
        BarcodeReaderImpossible,
        BarcodeReaderConnect,
        BarcodeReaderDisconnect,
        BarcodeDataReceive,
        Updated
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // class - EventDispatcher

    class EventDispatcher implements Runnable {
        /**
         * Built and filled on a polling thread, then run on the handler thread. The payload fields
         * are reached through synchronized accessors.
         */
        private byte[] barcodeData = null;
        private String statusText;
        private StatusEvent event;

        public EventDispatcher(StatusEvent evt) {
            this.event = evt;
        }

        public synchronized void setStatusText(String text) {
            this.statusText = text;
        }

        public synchronized void setBarcodeData(byte[] data) {
            // Cloned so that later changes to the caller's array cannot alter data that is already
            // queued.
            this.barcodeData = data.clone();
        }

        public synchronized byte[] getBarcodeData() {
            return this.barcodeData;
        }

        public synchronized String getStatusText() {
            return this.statusText;
        }

        @Override
        public void run() {
            // connected is checked when the runnable runs, not when it was posted, so events still
            // queued when a user disconnects are dropped.
            if (!connected) {
                return;
            }

            // With no listener, the event is thrown away, not held until a listener is set.
            if (listener == null) {
                return;
            }

            switch (event) {
                case PrinterImpossible:
                    listener.onPrinterImpossible();
                    break;

                case PrinterOnline:
                    listener.onPrinterOnline();
                    break;
                case PrinterOffline:
                    listener.onPrinterOffline();
                    break;
                case PrinterPaperReady:
                    listener.onPrinterPaperReady();
                    break;
                case PrinterPaperNearEmpty:
                    listener.onPrinterPaperNearEmpty();
                    break;
                case PrinterPaperEmpty:
                    listener.onPrinterPaperEmpty();
                    break;
                case PrinterCoverOpen:
                    listener.onPrinterCoverOpen();
                    break;
                case PrinterCoverClose:
                    listener.onPrinterCoverClose();
                    break;
                case CashDrawerOpen:
                    listener.onCashDrawerOpen();
                    break;
                case CashDrawerClose:
                    listener.onCashDrawerClose();
                    break;

                case BarcodeReaderImpossible:
                    listener.onBarcodeReaderImpossible();
                    break;
                case BarcodeReaderConnect:
                    listener.onBarcodeReaderConnect();
                    break;
                case BarcodeReaderDisconnect:
                    listener.onBarcodeReaderDisconnect();
                    break;

                case BarcodeDataReceive:
                    // A data event without a payload calls nothing.
                    if (barcodeData != null) {
                        listener.onBarcodeDataReceive(getBarcodeData());
                    }
                    break;

                case Updated:
                    if (statusText != null) {
                        listener.onStatusUpdate(getStatusText());
                    }
                    break;

                case AccessoryConnect:
                    listener.onAccessoryConnectSuccess();
                    break;

                case AccessoryConnectFailure:
                    listener.onAccessoryConnectFailure();
                    break;

                case AccessoryDisconnect:
                    listener.onAccessoryDisconnect();
                    break;
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // private inner class - ReconnectThread

    private class ReconnectThread extends Thread {

        @Override
        public void run() {

            // Does nothing once a user disconnect has cleared connected. Otherwise it closes
            // without user intent, which leaves the receivers registered and connected true, and
            // passes the reconnect callback on.
            if (!connected) {
                return;
            }

            closeConnection(false, connectionCallback);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // reconnection proc

    IConnectionCallback connectionCallback = new ReconnectCallback(this);

    /////////////////////////////////////////////////////////////////////////////////////////////
    // BroadcastReceiver

    private BroadcastReceiver bluetoothReceiver = new BluetoothDisconnectReceiver(this);
    /**
     * Field initializers run before the constructor body and pass this. Each receiver is created
     * once per manager, so the instance registered in connect is the same one unregistered in
     * closeConnection.
     */
    private BroadcastReceiver usbReceiver = new UsbDetachReceiver(this);

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. The connected guard ensures the receivers are unregistered only once, after a
     * connect registered them.
     */
    final void closeConnection(boolean isUserOperation, IConnectionCallback callback) {
        if (isUserOperation && connected) {
            connected = false;
            context.unregisterReceiver(bluetoothReceiver);
            context .unregisterReceiver(usbReceiver);
        }

        // A new DisconnectThread is started on every call, whether or not this was a user
        // operation and whether or not anything was connected.
        final DisconnectThread disconnectThread = new DisconnectThread(this, isUserOperation, callback);
        disconnectThread.start();
    }
}
