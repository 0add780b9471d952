/*
 * Operations a reader transport offers its owner: send bytes, wake, query connection, disconnect,
 * clean up.
 */
package com.fenvevo.reader.core.pinplus.transport;

public interface CardReaderTransport {
    void cleanup();

    /**
     * Triggers disconnection from reader.
     */
    void disconnect();

    boolean isConnected();

    void sendData(byte[] payload);

    void wakeup();
}
