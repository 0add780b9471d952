package com.fenvevo.reader.core.pinplus.transport;

public interface TransportListener {
    /**
     * Called when bonding starts; installInitTimeout follows once the device is bonded.
     */
    void cancelInitTimeout();

    void installInitTimeout();

    void onFatalTransportError();

    /**
     * This method is called when all data has been sent.
     */
    void onMessageSent();

    void onReaderSleeping(boolean isSleeping);

    void onReceive(byte[] message);

    void onTransportDisconnected();

    void onTransportError();

    /**
     * This method is called when transport is ready to send and receive data.
     */
    void onTransportReady();
}
