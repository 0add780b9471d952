package com.fenvevo.merchant.reader.util;

import android.os.Build;

/**
 * Bluetooth quirks of the phone.
 */
public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    /**
     * Android 7.x connects directly to a Bluetooth Smart address only when its stack has seen
     * the device since Bluetooth was switched on; there a reader must be scanned for before every
     * reconnect.
     */
    public static boolean isBTRescanRequiredForDevice() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }
}
