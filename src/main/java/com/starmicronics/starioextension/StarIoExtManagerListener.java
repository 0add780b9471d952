package com.starmicronics.starioextension;

/**
 * Events StarIoExtManager posts while it watches a printer: printer, paper, cover and cash drawer
 * state changes, barcode reader events and data, the raw status text, and accessory connection
 * changes. Each event does nothing unless overridden, so a listener overrides only the events it
 * wants.
 */
public abstract class StarIoExtManagerListener {
    public void onPrinterImpossible() {
    }

    public void onPrinterOnline() {
    }

    public void onPrinterOffline() {
    }

    public void onPrinterPaperReady() {
    }

    public void onPrinterPaperNearEmpty() {
    }

    public void onPrinterPaperEmpty() {
    }

    public void onPrinterCoverOpen() {
    }

    public void onPrinterCoverClose() {
    }

    public void onCashDrawerOpen() {
    }

    public void onCashDrawerClose() {
    }

    public void onBarcodeReaderImpossible() {
    }

    public void onBarcodeReaderConnect() {
    }

    public void onBarcodeReaderDisconnect() {
    }

    public void onBarcodeDataReceive(byte[] data) {
    }

    /** status: eight lower-case hex digits of the printer state flags. */
    public void onStatusUpdate(String status) {
    }

    public void onAccessoryConnectSuccess() {
    }

    public void onAccessoryConnectFailure() {
    }

    public void onAccessoryDisconnect() {
    }
}
