package cz.pelraren.pexeso.core.backup;

import android.content.SharedPreferences;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Restores settings from a shared-preferences XML file of a backup (the file Android keeps under
 * shared_prefs: a map of string, boolean, int, long, float and string-set entries). The app's own
 * settings go through PrefUtils.loadFromBackup, which keeps the licence and its modules as they
 * are on this device.
 */
public class ImportExportSharedPreferences {

    private ImportExportSharedPreferences() {
    }

    /** Reads the file and puts its entries into prefs; returns how many were read. */
    public static int importFromFile(SharedPreferences prefs, File file) throws Exception {
        Map<String, Object> values;
        InputStream in = new FileInputStream(file);
        try {
            values = read(in);
        } finally {
            in.close();
        }
        if (prefs == PrefUtils.getPrefs()) {
            PrefUtils.loadFromBackup(values);
            return values.size();
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long)
                editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float)
                editor.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof Set)
                editor.putStringSet(entry.getKey(), castSet(value));
            else
                editor.putString(entry.getKey(), String.valueOf(value));
        }
        editor.commit();
        return values.size();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> castSet(Object value) {
        return (Set<String>) value;
    }

    /** The entries of a shared-preferences XML document, with their types. */
    static Map<String, Object> read(InputStream in) throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int event = parser.getEventType();
        String setName = null;
        Set<String> set = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                if ("set".equals(tag)) {
                    setName = name;
                    set = new HashSet<>();
                } else if ("string".equals(tag)) {
                    String text = parser.nextText();
                    if (set != null && name == null)
                        set.add(text);
                    else if (name != null)
                        values.put(name, text);
                } else if (name != null && value != null) {
                    try {
                        switch (tag) {
                            case "boolean":
                                values.put(name, Boolean.parseBoolean(value));
                                break;
                            case "int":
                                values.put(name, Integer.parseInt(value));
                                break;
                            case "long":
                                values.put(name, Long.parseLong(value));
                                break;
                            case "float":
                                values.put(name, Float.parseFloat(value));
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        throw new IOException("bad value of " + name + ": " + value);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
                if (setName != null && set != null)
                    values.put(setName, set);
                setName = null;
                set = null;
            }
            event = parser.next();
        }
        return values;
    }
}
