package com.fenvevo.merchant.reader.identitylib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.fenvevo.android.logging.Log;

import java.util.UUID;

import javax.inject.Inject;

public class Utils {

    /**
     * Universally Unique Identifier for the Device
     */
    public static class DeviceUuidFactory {

        public static final String PREFERENCES_FILE = "device_id.xml";
        public static final String PREFERENCES_DEVICE_ID = "device_id";

        /**
         * Process-wide cache. The first constructed instance fills it, and every later instance
         * reuses it whatever context it is given.
         */
        public static UUID sUuid;

        @Inject
        public DeviceUuidFactory(final Context context) {
            // Locking on the class makes concurrent constructions compute and persist the id only
            // once.
            synchronized (DeviceUuidFactory.class) {
                if (sUuid == null) {
                    final SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
                    final String id = sharedPrefs.getString(PREFERENCES_DEVICE_ID, null);

                    // A stored value must parse as a UUID. Otherwise UUID.fromString throws
                    // IllegalArgumentException out of the constructor.
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        sUuid = UUID.fromString(id);
                    } else {
                        // Fall back onto a randomly generated UUID only if the androidId could not be retrieved.
                        // This value will still be stored and re-used to retain some consistency
                        sUuid = UUID.randomUUID();

                        // The same ANDROID_ID always yields the same name-based (MD5, version 3)
                        // UUID, so the id survives a cleared preferences file when ANDROID_ID is
                        // unchanged.
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId != null) {
                            try {
                                // Skip a known Android ID that is shared by many devices
                                if (!"9774d56d682e549c".equals(androidId)) {
                                    // Derive a name-based UUID from the Android ID
                                    sUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                }
                            } catch (final Exception e) {
                                // On failure sUuid keeps the random value assigned above, and that
                                // value is what gets persisted.
                                Log.e("DeviceUuidFactory - exception, will fake device uuid");
                            }
                        }

                        // Write the value out to the prefs file
                        sharedPrefs.edit().putString(PREFERENCES_DEVICE_ID, sUuid.toString()).commit();
                    }
                }
            }
        }

        /**
         * Non-null once any instance has been constructed, since the constructor always assigns
         * sUuid.
         */
        public UUID getDeviceUuid() {
            return sUuid;
        }
    }
}
