package cz.pelraren.pexeso.core.database.entity;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.EnumStringType;

import cz.pelraren.pexeso.core.utils.api.AppType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the ORMLite rows. ORMLite walks up the class hierarchy, so every subclass table gets
 * the two columns declared here: appType (the app mode the row belongs to, stored by enum name)
 * and deleted (the soft-delete flag most handlers filter on).
 */
public abstract class DBTable implements Serializable {

    public static final String APP_TYPE = "appType";
    public static final String DELETED = "deleted";

    /**
     * Read and assigned directly by subclasses (PexesoButtonProperties stamps it in onSave).
     */
    @Expose
    @DatabaseField(columnName = APP_TYPE, persisterClass = AppTypeName.class, index = true)
    protected AppType mAppType;

    /** The enum stored by name, as ENUM_STRING; a query may pass the name itself (getAppType().toString()). */
    public static class AppTypeName extends EnumStringType {
        private static final AppTypeName SINGLETON = new AppTypeName();
        public static AppTypeName getSingleton() { return SINGLETON; }
        private AppTypeName() { super(SqlType.STRING, new Class<?>[] {AppType.class}); }
        @Override
        public Object javaToSqlArg(FieldType fieldType, Object obj) {
            return obj instanceof String ? obj : super.javaToSqlArg(fieldType, obj);
        }
    }

    @Expose
    @DatabaseField(columnName = DELETED, dataType = DataType.BOOLEAN, defaultValue = "false")
    protected boolean deleted;

    public AppType getAppType() {
        return mAppType;
    }

    public void setAppType(AppType appType) {
        this.mAppType = appType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Adds the two base columns to a Firestore map: the app type by name (left out while null)
     * and the deleted flag.
     */
    protected void putBaseFB(Map<String, Object> map) {
        if (mAppType != null) {
            map.put(APP_TYPE, mAppType.toString());
        }
        map.put(DELETED, deleted);
    }

    /**
     * Reads the two base columns back from a Firestore map. An unknown or missing app type
     * leaves the current one.
     */
    protected void readBaseFB(Map<String, Object> data) {
        Object type = data.get(APP_TYPE);
        if (type != null) {
            try {
                mAppType = AppType.valueOf(String.valueOf(type));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        deleted = toBool(data.get(DELETED), deleted);
    }

    /**
     * Firestore hands whole numbers back as Long and fractions as Double; text is parsed. A
     * missing or unreadable value gives def.
     */
    protected static int toInt(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException ex) {
            try {
                return (int) Double.parseDouble(String.valueOf(value).trim());
            } catch (NumberFormatException ex2) {
                return def;
            }
        }
    }

    protected static double toDouble(Object value, double def) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return def;
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Goes through the decimal text of the value, so 12.5 comes back as 12.5 and not as the
     * binary expansion of the double.
     */
    protected static BigDecimal toBigDecimal(Object value, BigDecimal def) {
        if (value == null) {
            return def;
        }
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    protected static boolean toBool(Object value, boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return def;
        }
        String text = String.valueOf(value).trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        return def;
    }

    protected static String toStr(Object value, String def) {
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Dates travel as "yyyy-MM-dd HH:mm:ss" text in the default locale (the form getHashFB
     * writes); a number is taken as epoch milliseconds.
     */
    protected static Date toDate(Object value, Date def) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value == null) {
            return def;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(String.valueOf(value));
        } catch (Exception ex) {
            return def;
        }
    }
}
