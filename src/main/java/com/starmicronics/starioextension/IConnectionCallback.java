package com.starmicronics.starioextension;

/**
 * Result of StarIoExtManager.connect/disconnect, delivered on the manager's handler thread.
 */
public interface IConnectionCallback {
    enum ConnectResult {
        Success,
        Failure,
        AlreadyConnected
    }

    void onConnected(ConnectResult connectResult);

    void onDisconnected();
}
