package com.fenvevo.merchant.reader.managers;

import android.content.SharedPreferences;

import com.fenvevo.merchant.reader.models.Reader;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader the merchant set up and what is known about it (serial, software versions,
 * battery), kept in the module's preferences.
 */
@Singleton
public class ReaderPreferencesManager {

    static final String KEY_READER_TYPE = "reader_type";
    static final String KEY_READER_ADDRESS = "reader_address";
    static final String KEY_READER_NAME = "reader_name";
    static final String KEY_READER_SERVICE_UUID = "reader_service_uuid";
    static final String KEY_CONNECTION_TYPE = "reader_connection_type";
    static final String KEY_SERIAL_NUMBER = "reader_serial_number";
    static final String KEY_MAIN_SOFTWARE_VERSION = "reader_main_software_version";
    static final String KEY_BT_SOFTWARE_VERSION = "reader_bt_software_version";
    static final String KEY_LEAVE_PROTECTED_MODE_COMMAND = "reader_leave_protected_mode_command";
    static final String KEY_BATTERY_LOW_COUNTER = "reader_battery_low_counter";
    static final String KEY_BATTERY_PERCENTAGE = "reader_battery_percentage";
    static final String KEY_ACTIVATION_CODE = "reader_activation_code";
    static final String KEY_ENVIRONMENT = "reader_environment";

    /**
     * Marks in the Bluetooth names of the PIN+ variants that need longer link set-up times.
     */
    static final String NAME_MARK_PIN_CSR = "csr";
    static final String NAME_MARK_PIN_WUBLE = "wuble";

    public static final String DEFAULT_ENVIRONMENT = "production";

    private final SharedPreferences mPreferences;

    @Inject
    public ReaderPreferencesManager(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Saves a newly set-up reader; what was known about the previous one (serial, versions,
     * battery) is forgotten.
     */
    public void setReader(Reader reader) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_READER_TYPE, reader.getType() == null ? null : reader.getType().name());
        editor.putString(KEY_READER_ADDRESS, reader.getAddress());
        editor.putString(KEY_READER_NAME, reader.getName());
        editor.putString(KEY_READER_SERVICE_UUID,
                reader.getServiceUUID() == null ? null : reader.getServiceUUID().toString());
        editor.putString(KEY_CONNECTION_TYPE,
                reader.getConnectionMode() == null ? null : reader.getConnectionMode().name());
        editor.remove(KEY_SERIAL_NUMBER);
        editor.remove(KEY_MAIN_SOFTWARE_VERSION);
        editor.remove(KEY_BT_SOFTWARE_VERSION);
        editor.remove(KEY_BATTERY_LOW_COUNTER);
        editor.remove(KEY_BATTERY_PERCENTAGE);
        editor.apply();
    }

    /**
     * The saved reader's family, or null when no reader is set up.
     */
    public Reader.Type getSavedReaderType() {
        String name = mPreferences.getString(KEY_READER_TYPE, null);
        if (name == null) {
            return null;
        }
        try {
            return Reader.Type.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getSavedReaderAddress() {
        return mPreferences.getString(KEY_READER_ADDRESS, null);
    }

    public String getSavedReaderName() {
        return mPreferences.getString(KEY_READER_NAME, null);
    }

    public UUID getSavedReaderServiceUUID() {
        String uuid = mPreferences.getString(KEY_READER_SERVICE_UUID, null);
        if (uuid == null) {
            return null;
        }
        try {
            return UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The saved reader's {@link com.fenvevo.reader.core.model.ConnectionMode} name, or null.
     */
    public String getConnectionType() {
        return mPreferences.getString(KEY_CONNECTION_TYPE, null);
    }

    public boolean isSavedReaderPinPlusCSR() {
        String name = getSavedReaderName();
        return name != null && name.toLowerCase(java.util.Locale.ROOT).contains(NAME_MARK_PIN_CSR);
    }

    public boolean isSavedReaderPinPlusWuble() {
        String name = getSavedReaderName();
        return name != null && name.toLowerCase(java.util.Locale.ROOT).contains(NAME_MARK_PIN_WUBLE);
    }

    /**
     * The serial number the saved reader reported; "" until it has been connected once.
     */
    public String getDeviceSerialNumber() {
        return mPreferences.getString(KEY_SERIAL_NUMBER, "");
    }

    public void setDeviceSerialNumber(String serialNumber) {
        mPreferences.edit().putString(KEY_SERIAL_NUMBER, serialNumber).apply();
    }

    public String getSavedReaderMainSoftwareVersion() {
        return mPreferences.getString(KEY_MAIN_SOFTWARE_VERSION, null);
    }

    public void setSavedReaderMainSoftwareVersion(String version) {
        mPreferences.edit().putString(KEY_MAIN_SOFTWARE_VERSION, version).apply();
    }

    public String getSavedReaderBluetoothSoftwareVersion() {
        return mPreferences.getString(KEY_BT_SOFTWARE_VERSION, null);
    }

    public void setSavedReaderBluetoothSoftwareVersion(String version) {
        mPreferences.edit().putString(KEY_BT_SOFTWARE_VERSION, version).apply();
    }

    /**
     * The encrypted leave-protected-mode command the server sent last (used once), or null.
     */
    public String getLeaveProtectedModeCommand() {
        return mPreferences.getString(KEY_LEAVE_PROTECTED_MODE_COMMAND, null);
    }

    public void setLeaveProtectedModeCommand(String command) {
        if (command == null) {
            mPreferences.edit().remove(KEY_LEAVE_PROTECTED_MODE_COMMAND).apply();
        } else {
            mPreferences.edit().putString(KEY_LEAVE_PROTECTED_MODE_COMMAND, command).apply();
        }
    }

    public int getPinPlusBatteryLevelLowCounter() {
        return mPreferences.getInt(KEY_BATTERY_LOW_COUNTER, 0);
    }

    public void setPinPlusBatteryLevelLowCounter(int counter) {
        mPreferences.edit().putInt(KEY_BATTERY_LOW_COUNTER, counter).apply();
    }

    public int getPreferenceReaderBatteryPercentage() {
        return mPreferences.getInt(KEY_BATTERY_PERCENTAGE, -1);
    }

    public void setPreferenceReaderBatteryPercentage(int percentage) {
        mPreferences.edit().putInt(KEY_BATTERY_PERCENTAGE, percentage).apply();
    }

    public String getActivationCode() {
        return mPreferences.getString(KEY_ACTIVATION_CODE, null);
    }

    public void setActivationCode(String activationCode) {
        if (activationCode == null) {
            mPreferences.edit().remove(KEY_ACTIVATION_CODE).apply();
        } else {
            mPreferences.edit().putString(KEY_ACTIVATION_CODE, activationCode).apply();
        }
    }

    /**
     * The server environment the module talks to ("production" unless one was chosen).
     */
    public String getSelectedEnvironment() {
        return mPreferences.getString(KEY_ENVIRONMENT, DEFAULT_ENVIRONMENT);
    }

    public void setSelectedEnvironment(String environment) {
        mPreferences.edit().putString(KEY_ENVIRONMENT, environment).apply();
    }
}
