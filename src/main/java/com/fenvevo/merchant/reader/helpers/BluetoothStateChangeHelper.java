/*
 * Drives the Bluetooth radio through BluetoothHelper and then waits for the adapter's
 * ACTION_STATE_CHANGED broadcasts. It does this with a one-off receiver registered on the context
 * held by ReaderModuleCoreState. toggleBluetooth switches an enabled radio off and then on again,
 * while turnBluetoothOn only switches it on. Both finish through Callback.onComplete once STATE_ON
 * is broadcast, and they unregister their receiver at that point. The class keeps no state, so
 * each call registers its own receiver.
 */
package com.fenvevo.merchant.reader.helpers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BluetoothStateChangeHelper {

    @Inject
    public BluetoothStateChangeHelper() {
    }

    public void toggleBluetooth(final BluetoothHelper bluetoothHelper, final Callback callback) {

        // new Handler() binds to the calling thread's Looper, so this method needs a thread with a
        // Looper, and the delayed re-enable runs on that thread.
        final Handler handler = new Handler();

        if (bluetoothHelper.isBluetoothEnabled()) {
            bluetoothHelper.disableBluetooth();
        } else {
            bluetoothHelper.enableBluetooth();
        }

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        // Waits 1000 ms after STATE_OFF before asking the adapter to switch on
                        // again, which turns the toggle into off then on; the receiver stays
                        // registered for the STATE_ON that follows.
                        case BluetoothAdapter.STATE_OFF:
                            // re-enable BT once it has been turned off
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothHelper.enableBluetooth();
                                }
                            }, 1000);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            try {
                                // Unregistering before the callback stops a later state change
                                // from completing the same request twice; unregisterReceiver
                                // throws IllegalArgumentException for a receiver that is no longer
                                // registered.
                                ReaderModuleCoreState.Instance().getContext().unregisterReceiver(this);
                            } catch (IllegalArgumentException e) {
                                // was already removed
                            }
                            callback.onComplete();
                            break;
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReaderModuleCoreState.Instance().getContext().registerReceiver(receiver, filter);
    }

    public void turnBluetoothOn(final BluetoothHelper bluetoothHelper, final Callback callback) {
        if (bluetoothHelper.isBluetoothEnabled()) {
            // An adapter that already counts as enabled completes synchronously, before this
            // method returns, and no receiver is registered.
            callback.onComplete();
            return;
        }
        bluetoothHelper.enableBluetooth();
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Intermediate states such as STATE_TURNING_ON are ignored; only STATE_ON
                    // completes.
                    if (state == BluetoothAdapter.STATE_ON) {
                        try {
                            ReaderModuleCoreState.Instance().getContext().unregisterReceiver(this);
                        } catch (IllegalArgumentException e) {
                            // was already removed
                        }
                        callback.onComplete();
                    }
                }
            }
        };
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReaderModuleCoreState.Instance().getContext().registerReceiver(receiver, filter);
    }

    /**
     * Invoked from the receiver on the thread that delivers the broadcast, or directly on the
     * caller's thread in the early return of turnBluetoothOn.
     */
    public interface Callback {
        void onComplete();
    }
}
