package cz.pelraren.pexeso.core.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Paired Bluetooth devices as two parallel arrays for a ListPreference: names[i] is shown, and
 * addresses[i] is stored.
 */
public class BluetoothDeviceEntity {

    private final List<String> names = new ArrayList<>();
    private final List<String> addresses = new ArrayList<>();

    public BluetoothDeviceEntity() {
    }

    public void add(String name, String address) {
        names.add(name == null ? address : name);
        addresses.add(address);
    }

    public CharSequence[] getNames() {
        return names.toArray(new CharSequence[0]);
    }

    public CharSequence[] getAddresses() {
        return addresses.toArray(new CharSequence[0]);
    }

    public int size() {
        return names.size();
    }
}
