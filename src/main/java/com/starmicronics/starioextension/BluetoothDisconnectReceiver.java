/*
 * Watches Bluetooth broadcasts for the manager's own printer. When that link drops, it queues an
 * AccessoryDisconnect event on the manager's handler and then closes the connection if the manager
 * is still marked connected.
 */
package com.starmicronics.starioextension;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothDisconnectReceiver extends BroadcastReceiver {
    final StarIoExtManager manager;

    BluetoothDisconnectReceiver(StarIoExtManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        // Port name without its "bt:" prefix: either the device name or its address
        String target = this.manager.portName.substring(3);
        // Matches by exact device name or by address ignoring case, so a port named with a
        // lower-case address still matches.
        if (target.equals(device.getName()) || target.equalsIgnoreCase(device.getAddress())) {
            if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                this.manager.handler.post(this.manager.new EventDispatcher(StarIoExtManager.StatusEvent.AccessoryDisconnect));
                // The event is only queued on the handler and runs later. The close happens right
                // here, and only when connected is set.
                if (this.manager.connected) {
                    this.manager.closeConnection(false, this.manager.connectionCallback);
                }
            }
        }
    }
}
