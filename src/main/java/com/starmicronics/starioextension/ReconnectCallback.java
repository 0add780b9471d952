/*
 * Reacts to a disconnect by starting a new PortOpenThread on the manager unless one is already
 * running; connect results are ignored.
 */
package com.starmicronics.starioextension;

class ReconnectCallback implements IConnectionCallback {
    final StarIoExtManager manager;

    ReconnectCallback(StarIoExtManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnected(IConnectionCallback.ConnectResult connectResult) {
    }

    @Override
    public void onDisconnected() {
        // A running opener is left alone so a second one is not started; a missing or finished one
        // is replaced.
        if (this.manager.portOpenThread == null || !this.manager.portOpenThread.isRunning()) {
            this.manager.portOpenThread = this.manager.new PortOpenThread();
            this.manager.portOpenThread.start();
        }
    }
}
