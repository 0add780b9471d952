/*
 * Turns Android Bluetooth integer codes into readable constant names for logging: GATT operation
 * status, GATT connection state and device bond state. The two GATT helpers fall back to
 * "UNKNOWN_" followed by the number, while the bond helper throws instead.
 */
package com.fenvevo.reader.core.pinplus.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BluetoothUtils {

    /**
     * Compares status against nine BluetoothGatt status constants in order. An unlisted value such
     * as 42 returns UNKNOWN_42.
     */
    public static String getGattOperationStateString(int status) {
        String statusString;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            statusString = "GATT_SUCCESS";
        } else if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
            statusString = "GATT_READ_NOT_PERMITTED";
        } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
            statusString = "GATT_WRITE_NOT_PERMITTED";
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            statusString = "GATT_INSUFFICIENT_AUTHENTICATION";
        } else if (status == BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED) {
            statusString = "GATT_REQUEST_NOT_SUPPORTED";
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
            statusString = "GATT_INSUFFICIENT_ENCRYPTION";
        } else if (status == BluetoothGatt.GATT_INVALID_OFFSET) {
            statusString = "GATT_INVALID_OFFSET";
        } else if (status == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
            statusString = "GATT_INVALID_ATTRIBUTE_LENGTH";
        } else if (status == BluetoothGatt.GATT_FAILURE) {
            statusString = "GATT_FAILURE";
        } else {
            statusString = "UNKNOWN_" + status;
        }
        return statusString;
    }

    /**
     * Covers the four connection states; any other value becomes UNKNOWN_ followed by that value.
     */
    public static String getBluetoothGattStateString(int state) {
        String stateString;

        if (state == BluetoothGatt.STATE_CONNECTED) {
            stateString = "STATE_CONNECTED";
        } else if (state == BluetoothGatt.STATE_DISCONNECTED) {
            stateString = "STATE_DISCONNECTED";
        } else if (state == BluetoothGatt.STATE_DISCONNECTING) {
            stateString = "STATE_DISCONNECTING";
        } else if (state == BluetoothGatt.STATE_CONNECTING) {
            stateString = "STATE_CONNECTING";
        } else {
            stateString = "UNKNOWN_" + state;
        }

        return stateString;
    }

    public static String getBondStateString(int bondState) {
        String bondStateString;

        switch (bondState) {
            case BluetoothDevice.BOND_BONDING:
                bondStateString = "BOND_BONDING";
                break;
            case BluetoothDevice.BOND_BONDED:
                bondStateString = "BOND_BONDED";
                break;
            case BluetoothDevice.BOND_NONE:
                bondStateString = "BOND_NONE";
                break;
            default:
                // Unlike the GATT helpers, an unrecognised bond state throws
                // IllegalArgumentException, so callers passing raw values must be ready to catch
                // it.
                throw new IllegalArgumentException("Unkown state " + bondState);
        }
        return bondStateString;
    }
}
