/*
 * Shuts down the manager's worker threads, releases the port and resets each cached status to
 * Invalid. It then posts a Disconnect result to the callback through the manager's handler. All
 * workers are told to stop before any is joined, so they wind down together rather than one after
 * another.
 */
package com.starmicronics.starioextension;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

class DisconnectThread extends Thread {
    final StarIoExtManager manager;
    final IConnectionCallback mCallback;
    final boolean mForceClose;

    DisconnectThread(StarIoExtManager manager, boolean forceClose, IConnectionCallback callback) {
        this.manager = manager;
        this.mForceClose = forceClose;
        this.mCallback = callback;
    }

    @Override
    public void run() {
        // portOpenThread is stopped only on a forced close; otherwise it keeps running and its
        // reference stays set.
        boolean waitBarcodeReader = (!this.mForceClose || this.manager.portOpenThread == null) ? false : true;
        boolean waitMonitor = this.manager.barcodeReaderThread != null;
        boolean waitReceive = this.manager.printerStatusThread != null;
        if (waitBarcodeReader) {
            this.manager.portOpenThread.setRunning(false);
        }
        if (waitMonitor) {
            this.manager.barcodeReaderThread.setRunning(false);
        }
        if (waitReceive) {
            this.manager.printerStatusThread.setRunning(false);
        }
        if (waitBarcodeReader) {
            // An interrupted join is ignored, so the reference is cleared even if the thread may
            // still be running.
            try {
                this.manager.portOpenThread.join();
            } catch (InterruptedException e) {
            }
            this.manager.portOpenThread = null;
        }
        if (waitMonitor) {
            try {
                this.manager.barcodeReaderThread.join();
            } catch (InterruptedException e2) {
            }
            this.manager.barcodeReaderThread = null;
        }
        if (waitReceive) {
            this.manager.printerStatusThread.setRunning(false);
            try {
                this.manager.printerStatusThread.join();
            } catch (InterruptedException e3) {
            }
            this.manager.printerStatusThread = null;
        }
        // Releasing under the manager's monitor serialises this with any other block that locks
        // the same manager. A release failure is ignored, and port is still set to null.
        synchronized (this.manager) {
            if (this.manager.port != null) {
                try {
                    StarIOPort.releasePort(this.manager.port);
                } catch (StarIOPortException e4) {
                }
                this.manager.port = null;
            }
        }
        // Statuses are reset after the port is released and before the Disconnect callback is
        // queued.
        this.manager.printerOnlineStatus = StarIoExtManager.PrinterStatus.Invalid;
        this.manager.printerPaperStatus = StarIoExtManager.PrinterPaperStatus.Invalid;
        this.manager.printerCoverStatus = StarIoExtManager.PrinterCoverStatus.Invalid;
        this.manager.cashDrawerStatus = StarIoExtManager.CashDrawerStatus.Invalid;
        this.manager.barcodeReaderStatus = StarIoExtManager.BarcodeReaderStatus.Invalid;
        this.manager.handler.post(new StarIoExtManager.ConnectResultCallbackExecutor(StarIoExtManager.ConnectResultCallbackExecutor.ConnectionEvent.Disconnect, this.mCallback));
    }
}
