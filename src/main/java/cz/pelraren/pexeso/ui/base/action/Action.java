package cz.pelraren.pexeso.ui.base.action;

import android.os.Bundle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.OrmLiteWorkaround;

import java.io.Serializable;
import java.util.Iterator;

/**
 * What a button does when pressed: a numeric type that PexesoActivity.processAction dispatches
 * on, plus a bundle of parameters (bill_id, item_id, key, ...). Stored as a row of its own, one
 * per button (PexesoButtonProperties holds it as a foreign field); the bundle, which ORMLite
 * cannot store, is kept in the column bundleJson as typed JSON (onSave / onRestore).
 */
@DatabaseTable(tableName = "button_action")
public class Action implements OrmLiteWorkaround, Serializable, Cloneable {

    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String BUNDLE = "bundleJson";

    /** Type tags of the stored bundle values. */
    private static final String T_INT = "i";
    private static final String T_LONG = "l";
    private static final String T_DOUBLE = "d";
    private static final String T_BOOLEAN = "b";
    private static final String T_STRING = "s";

    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = TYPE)
    private int type;

    @DatabaseField(columnName = BUNDLE)
    private String bundleJson;

    /**
     * The live parameters; rebuilt from bundleJson when the row was read from the database or
     * from a backup.
     */
    private transient Bundle mBundle;

    /** For ORMLite and Gson. */
    public Action() {
        this.type = ActionFactory.NO_ACTION;
    }

    public Action(int type) {
        this.type = type;
        this.mBundle = new Bundle();
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public Bundle getBundle() {
        if (mBundle == null) {
            mBundle = fromJson(bundleJson);
        }
        return mBundle;
    }

    public boolean containsKey(String key) {
        return getBundle().containsKey(key);
    }

    public Action addToBundle(String key, int value) {
        getBundle().putInt(key, value);
        return this;
    }

    public Action addToBundle(String key, long value) {
        getBundle().putLong(key, value);
        return this;
    }

    public Action addToBundle(String key, double value) {
        getBundle().putDouble(key, value);
        return this;
    }

    public Action addToBundle(String key, boolean value) {
        getBundle().putBoolean(key, value);
        return this;
    }

    public Action addToBundle(String key, String value) {
        getBundle().putString(key, value);
        return this;
    }

    /** 0 when the key is missing. */
    public int getInt(String key) {
        return getBundle().getInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return getBundle().getInt(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return getBundle().getDouble(key, defaultValue);
    }

    /** false when the key is missing. */
    public boolean getBoolean(String key) {
        return getBundle().getBoolean(key);
    }

    public String getString(String key, String defaultValue) {
        return getBundle().getString(key, defaultValue);
    }

    /**
     * A copy with the same type and parameters but no id, so storing it creates a new row (a
     * copied button gets its own action).
     */
    @Override
    public Action clone() {
        Action copy = new Action(type);
        copy.mBundle = new Bundle(getBundle());
        copy.bundleJson = toJson(copy.mBundle);
        return copy;
    }

    /** Java serialization (a button copied through a Bundle) keeps the bundle as its JSON. */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        bundleJson = toJson(getBundle());
        out.defaultWriteObject();
    }

    @Override
    public void onSave() {
        bundleJson = toJson(getBundle());
    }

    @Override
    public void onRestore() {
        mBundle = fromJson(bundleJson);
    }

    @Override
    public String toString() {
        return "Action{id=" + id + ", type=" + type + ", name=" + resolveAction(type) + ", bundle=" + toJson(getBundle()) + '}';
    }

    /**
     * A readable name of an action type, for the analytics log; "action_<type>" for types that
     * have no name.
     */
    public static String resolveAction(int type) {
        switch (type) {
            case ActionFactory.NO_ACTION: return "no_action";
            case 1: return "back";
            case 2: return "bill_detail";
            case 3: return "analysis";
            case 4: return "add_note";
            case 5: return "orders_search";
            case 6: return "add_item";
            case 7: return "next_functions";
            case 8: return "new_bill";
            case 9: return "edit_group";
            case 11: return "hide_dialog";
            case 12: return "delete";
            case 15: return "edit_price_list_item";
            case 17: return "logout";
            case 18: return "settings";
            case 19: return "toast";
            case ActionFactory.GROUP: return "group";
            case 21: return "notes";
            case 22: return "keyboard";
            case 23: return "pay_card";
            case 24: return "pay_cash";
            case 25: return "split_bill";
            case 26: return "redraw_price";
            case 27: return "confirm";
            case 28: return "final_pay";
            case 29: return "pay";
            case 30: return "pay_ticket";
            case 31: return "discount";
            case 32: return "discount_item";
            case 33: return "home";
            case 34: return "bill_item_actions";
            case 35: return "transfer";
            case 36: return "transfer_back";
            case 37: return "transfer_whole_bill";
            case 38: return "transfer_item";
            case 39: return "permanent_bill";
            case 40: return "end_shift";
            case 41: return "install";
            case 42: return "bill_section";
            case 43: return "half_serving";
            case 44: return "open_keyboard";
            case 45: return "transactions";
            case 46: return "analysis_personal";
            case 47: return "edit_size";
            case 48: return "edit_color";
            case 49: return "edit_image";
            case 50: return "print_last_bill";
            case 51: return "print_last_order";
            case 52: return "analysis_revenues";
            case 53: return "insert_vat";
            case 54: return "discount_number";
            case 55: return "discount_button";
            case 56: return "park_bill";
            case 57: return "search";
            case 58: return "items_return";
            case 59: return "help_currency_on";
            case 60: return "customer_bill";
            case 61: return "customers";
            case 62: return "left_panel";
            case 63: return "margin";
            case 64: return "new_reservation";
            case 65: return "customer_search";
            case 66: return "correction";
            case 67: return "pre_pay";
            case 68: return "licence";
            case 69: return "storno_bill";
            case 70: return "end_reservation";
            case 71: return "transfer_item_back";
            case 72: return "help_currency_off";
            case 73: return "support";
            case 75: return "eet_include";
            case 76: return "pre_print";
            case 77: return "personal_bill";
            case 81: return "jac";
            case 82: return "dj_demo";
            case 83: return "wine_state";
            case 84: return "correction";
            case 85: return "reservations";
            default: return "action_" + type;
        }
    }

    private static String toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json.toString();
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            String tag;
            if (value instanceof Integer) {
                tag = T_INT;
            } else if (value instanceof Long) {
                tag = T_LONG;
            } else if (value instanceof Double || value instanceof Float) {
                tag = T_DOUBLE;
            } else if (value instanceof Boolean) {
                tag = T_BOOLEAN;
            } else if (value instanceof String) {
                tag = T_STRING;
            } else {
                // Only the types addToBundle takes are ever put in.
                continue;
            }
            try {
                json.put(key, new JSONArray().put(tag).put(value));
            } catch (JSONException e) {
                App.log(e);
            }
        }
        return json.toString();
    }

    private static Bundle fromJson(String text) {
        Bundle bundle = new Bundle();
        if (text == null || text.isEmpty()) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray entry = json.getJSONArray(key);
                String tag = entry.getString(0);
                switch (tag) {
                    case T_INT:
                        bundle.putInt(key, entry.getInt(1));
                        break;
                    case T_LONG:
                        bundle.putLong(key, entry.getLong(1));
                        break;
                    case T_DOUBLE:
                        bundle.putDouble(key, entry.getDouble(1));
                        break;
                    case T_BOOLEAN:
                        bundle.putBoolean(key, entry.getBoolean(1));
                        break;
                    default:
                        bundle.putString(key, entry.getString(1));
                        break;
                }
            }
        } catch (JSONException e) {
            App.log(e);
        }
        return bundle;
    }
}
