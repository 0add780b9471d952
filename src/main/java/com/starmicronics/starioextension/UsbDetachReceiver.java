/*
 * On a USB detach broadcast, queues an AccessoryDisconnect event on the manager's handler and
 * closes the connection when the manager is connected.
 */
package com.starmicronics.starioextension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UsbDetachReceiver extends BroadcastReceiver {
    final StarIoExtManager manager;

    UsbDetachReceiver(StarIoExtManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any detached USB device triggers this, because the intent is not checked for which
        // device it was, unlike in the Bluetooth receiver.
        if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(intent.getAction())) {
            this.manager.handler.post(this.manager.new EventDispatcher(StarIoExtManager.StatusEvent.AccessoryDisconnect));
            if (this.manager.connected) {
                this.manager.closeConnection(false, this.manager.connectionCallback);
            }
        }
    }
}
