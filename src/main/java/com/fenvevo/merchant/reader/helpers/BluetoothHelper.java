/*
 * Wraps the platform default BluetoothAdapter for the reader module. It switches the radio on and
 * off, starts and cancels discovery, looks up paired devices by address, and creates, confirms and
 * removes bonds. Each method fetches the default adapter again instead of keeping it. A null
 * adapter is answered softly with a warning and false, an empty set or a no-op, except in
 * createBond(String), which throws IllegalStateException. The Context serves only the feature
 * checks, and the ConfigProvider only decides whether isBluetoothEnabled may switch the radio on.
 */
package com.fenvevo.merchant.reader.helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.config.ConfigProvider;

import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;

public class BluetoothHelper {

    /**
     * SUCCESSFUL only means the platform accepted the bond request, because
     * BluetoothDevice.createBond returns true when bonding starts, not when it finishes.
     */
    public enum CreateBondResult {
        SUCCESSFUL, ERROR
    }

    private final Context mContext;

    private final ConfigProvider mConfigProvider;

    @Inject
    public BluetoothHelper(Context context, ConfigProvider configProvider) {
        mContext = context;

        mConfigProvider = configProvider;
    }

    public boolean cancelDiscovery() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Stopping discovery" + " failed.");
            return false;
        }

        return bt.cancelDiscovery();
    }

    public CreateBondResult createBond(String address) {

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            throw new IllegalStateException("createBond was called but no BluetoothAdapter was found");
        }
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // hardware address, so a malformed string fails here instead of yielding ERROR.
        BluetoothDevice device = bt.getRemoteDevice(address);
        return createBond(device);
    }

    public boolean disableBluetooth() {
        // The feature check runs first, so a device without Bluetooth returns false quietly; a
        // null adapter after that is the unexpected case, hence the warning.
        if (!isBTCapable()) {
            return false;
        }

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Disabling Bluetooth" + " impossible.");
            return false;
        }

        // disable only starts the shutdown; true means the request was accepted, and the final
        // state arrives later as an ACTION_STATE_CHANGED broadcast, which
        // BluetoothStateChangeHelper waits for.
        boolean didTurnBTOff = bt.disable();

        return didTurnBTOff;
    }

    public boolean enableBluetooth() {
        if (!isBTCapable()) {
            return false;
        }

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Enabling Bluetooth" + " impossible.");
            return false;
        }

        boolean didTurnBTOn = bt.enable();

        return didTurnBTOn;

    }

    /**
     * Searches only the bonded set, so the address of an unpaired device yields null, just as a
     * null address does; the match uses case-sensitive String.equals.
     */
    public BluetoothDevice getBluetoothDeviceByAddress(String bluetoothAddress) {
        BluetoothDevice foundDevice = null;

        // if we don't know the bt address of the device, return null here
        if (bluetoothAddress == null) {
            return null;
        }

        for (BluetoothDevice bondedDevice : getBondedDevices()) {
            if (bondedDevice.getAddress().equals(bluetoothAddress)) {
                foundDevice = bondedDevice;
                break;
            }
        }

        return foundDevice;
    }

    public Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            return Collections.emptySet();
        }

        return bt.getBondedDevices();
    }

    public boolean isBTCapable() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public boolean isBTLECapable() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Has a side effect: when the adapter is off and ConfigProvider reports the register app, it
     * requests enabling and returns the result of that request. In that case true means switching
     * on has begun, not that the adapter is already on. Outside the register app, an off adapter
     * gives false.
     */
    public boolean isBluetoothEnabled() {
        if (!isBTCapable()) {
            return false;
        }

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Handling like Bluetooth" + " is not available.");
            return false;
        }

        // if BT is not enabled yet, try to enable it (only in the register app)
        if (!bt.isEnabled()) {
            if (mConfigProvider.isRegisterApp()) {
                return enableBluetooth();
            } else {
                return false;
            }
        }

        return true;
    }

    public boolean isBondedDevice(String bAddr) {
        return getBluetoothDeviceByAddress(bAddr) != null;
    }

    public boolean isDiscovering() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Assuming discovery is" + " not running.");
            return false;
        }

        return bt.isDiscovering();
    }

    public void removeBond(String address) {
        removeBond(getBluetoothDeviceByAddress(address));
    }

    /**
     * A null device is ignored, and a SecurityException from the platform is printed and
     * swallowed, so the call returns normally either way.
     */
    public void setPairingConfirmation(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return;
        }

        try {
            bluetoothDevice.setPairingConfirmation(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean startDiscovery() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Starting discovery "
                    + "failed.");
            return false;
        }

        return bt.startDiscovery();
    }

    /**
     * Calls the hidden removeBond method of BluetoothDevice by reflection. Any failure, from the
     * method being absent to an exception inside it, is logged and not rethrown. A null device is
     * a no-op, and removeBond(String) passes null for an address that is not bonded.
     */
    public void removeBond(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Removing bond for device ");
            sb.append(device.getName());

            // removeBond is hidden API, so it is invoked via reflection
            BluetoothDevice.class.getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e(e.toString());
        }
    }

    /**
     * A null device and a false from createBond both map to ERROR instead of throwing.
     */
    public CreateBondResult createBond(BluetoothDevice device) {
        if (device == null) {
            return CreateBondResult.ERROR;
        }

        boolean commandSuccess = device.createBond();

        if (commandSuccess) {
            return CreateBondResult.SUCCESSFUL;
        } else {
            return CreateBondResult.ERROR;
        }
    }

}
