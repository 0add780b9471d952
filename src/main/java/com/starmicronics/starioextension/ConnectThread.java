/*
 * Opens the manager's port on a background thread and reports the result through the manager's
 * handler, so the callback runs on the handler's thread rather than on this one.
 */
package com.starmicronics.starioextension;

import java.util.Locale;

class ConnectThread extends Thread {
    final StarIoExtManager manager;
    final IConnectionCallback mCallback;

    ConnectThread(StarIoExtManager manager, IConnectionCallback callback) {
        this.manager = manager;
        this.mCallback = callback;
    }

    @Override
    public void run() {
        StarIoExtManager.ConnectResultCallbackExecutor callback = null;
        if (this.manager.openPort()) {
            callback = new StarIoExtManager.ConnectResultCallbackExecutor(StarIoExtManager.ConnectResultCallbackExecutor.ConnectionEvent.ConnectSuccess, this.mCallback);
        } else {
            // Lower-casing with Locale.ENGLISH makes the prefix test case-insensitive whatever the
            // device locale. Only bt: and usb: ports also raise AccessoryConnectFailure, which is
            // posted ahead of the failure callback.
            if (this.manager.portName.toLowerCase(Locale.ENGLISH).startsWith("bt:") || this.manager.portName.toLowerCase(Locale.ENGLISH).startsWith("usb:")) {
                this.manager.handler.post(this.manager.new EventDispatcher(StarIoExtManager.StatusEvent.AccessoryConnectFailure));
            }
            callback = new StarIoExtManager.ConnectResultCallbackExecutor(StarIoExtManager.ConnectResultCallbackExecutor.ConnectionEvent.ConnectFailure, this.mCallback);
        }
        this.manager.handler.post(callback);
    }
}
