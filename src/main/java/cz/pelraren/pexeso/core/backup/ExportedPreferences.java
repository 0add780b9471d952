package cz.pelraren.pexeso.core.backup;

import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * The app's settings as they travel in a backup (JSON) or to another app (an intent extra): each
 * value with its type (boolean, int, long, float, string, set), so they come back with the same
 * types. The licence key and the device id stay on the device unless asked for.
 */
public class ExportedPreferences implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Settings that identify this device's licence. */
    static final String[] LICENCE_KEYS = {"licence_key", "fake_hwid"};

    private LinkedHashMap<String, String> types = new LinkedHashMap<>();
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public ExportedPreferences() {
    }

    /** Takes every current setting; the licence key and device id only when withLicence. */
    public void load(boolean withLicence) {
        load(PrefUtils.getPrefs(), withLicence);
    }

    public void load(SharedPreferences prefs, boolean withLicence) {
        types.clear();
        values.clear();
        if (prefs == null)
            return;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null)
                continue;
            if (!withLicence && isLicenceKey(key))
                continue;
            put(key, value);
        }
    }

    static boolean isLicenceKey(String key) {
        for (String k : LICENCE_KEYS)
            if (k.equals(key))
                return true;
        return false;
    }

    void put(String key, Object value) {
        if (value instanceof Boolean) {
            types.put(key, "boolean");
            values.put(key, value);
        } else if (value instanceof Integer) {
            types.put(key, "int");
            values.put(key, value);
        } else if (value instanceof Long) {
            types.put(key, "long");
            values.put(key, value);
        } else if (value instanceof Float) {
            types.put(key, "float");
            values.put(key, value);
        } else if (value instanceof Collection) {
            List<String> list = new ArrayList<>();
            for (Object o : (Collection<?>) value)
                list.add(String.valueOf(o));
            types.put(key, "set");
            values.put(key, list);
        } else {
            types.put(key, "string");
            values.put(key, String.valueOf(value));
        }
    }

    /** The settings with their own types again (numbers read from JSON are converted back). */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value == null)
                continue;
            String type = types.get(entry.getKey());
            try {
                if ("boolean".equals(type)) {
                    out.put(entry.getKey(), value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value)));
                } else if ("int".equals(type)) {
                    out.put(entry.getKey(), value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value)));
                } else if ("long".equals(type)) {
                    out.put(entry.getKey(), value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value)));
                } else if ("float".equals(type)) {
                    out.put(entry.getKey(), value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(String.valueOf(value)));
                } else if ("set".equals(type)) {
                    Set<String> set = new HashSet<>();
                    if (value instanceof Collection)
                        for (Object o : (Collection<?>) value)
                            set.add(String.valueOf(o));
                    out.put(entry.getKey(), set);
                } else {
                    out.put(entry.getKey(), String.valueOf(value));
                }
            } catch (NumberFormatException e) {
                // a value that no longer fits its type is left out
            }
        }
        return out;
    }

    public int size() {
        return values.size();
    }
}
