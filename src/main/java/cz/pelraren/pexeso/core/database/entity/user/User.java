package cz.pelraren.pexeso.core.database.entity.user;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user of the till: name, encrypted password, role, the permissions text ("1" or "0" per
 * permission number), the quick-login access code, EET credentials and waiter statistics
 * (average time between clicks, clicks, last click).
 */
@DatabaseTable
public class User extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String email;

    @Expose
    @DatabaseField(columnName = "password", dataType = DataType.STRING)
    private String encryptedPassword;

    @Expose
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private UserRole role = UserRole.WAITER;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "00000000000000000000")
    private String permissions = "00000000000000000000";

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "-1")
    private String accessCode = "-1";

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean accessEET = true;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean bezEET;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String ico;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dic;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dicPov;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String heslo;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String way;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean vatPayer;

    @Expose
    @DatabaseField(dataType = DataType.LONG, defaultValue = "0")
    private long mAvarageTime;

    @Expose
    @DatabaseField(dataType = DataType.LONG, defaultValue = "0")
    private long mClicks;

    @Expose
    @DatabaseField(dataType = DataType.LONG, defaultValue = "0")
    private long mLastClick;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mWaiterStyle;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mWaiterTheme;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int numberLine;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean personal;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean proved;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storage;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean tutorial;

    public User() {
    }

    /**
     * Number of permission flags kept in the permissions text.
     */
    public static final int PERMISSION_COUNT = 20;

    public enum UserRole {
        OWNER, SERVICE, WAITER
    }

    /**
     * Permission number i ("1" at position i of the permissions text).
     */
    public boolean getPerm(int i) {
        return permissions != null && i >= 0 && i < permissions.length() && permissions.charAt(i) == '1';
    }

    /**
     * Sets or clears permission number i, padding the text with "0" as needed.
     */
    public void setPerm(int i, boolean allowed) {
        StringBuilder builder = new StringBuilder(permissions == null ? "" : permissions);
        while (builder.length() <= i) {
            builder.append('0');
        }
        builder.setCharAt(i, allowed ? '1' : '0');
        permissions = builder.toString();
    }

    /**
     * Grants every permission.
     */
    public void setFullPermissions() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < PERMISSION_COUNT; i++) {
            builder.append('1');
        }
        permissions = builder.toString();
    }

    /**
     * Whether the logged-in user has permission number i; false when nobody is logged in.
     */
    public static boolean hasPermission(int i) {
        return hasPermission(i, PrefUtils.getLoggedUser());
    }

    public static boolean hasPermission(int i, User user) {
        return user != null && user.getPerm(i);
    }

    /**
     * User.UserBuilder.newBuilder().withPassword(encrypted).withEmail(..).withAppType(..)
     * .withRole(..).withName(..).build().
     */
    public static class UserBuilder {
        private String password;
        private String email;
        private AppType appType;
        private UserRole role = UserRole.WAITER;
        private String name;

        public static UserBuilder newBuilder() {
            return new UserBuilder();
        }

        /**
         * The password as already encrypted (AccountUtils.encryptPassword).
         */
        public UserBuilder withPassword(String password) {
            this.password = password;
            return this;
        }

        public UserBuilder withEmail(String email) {
            this.email = email;
            return this;
        }

        public UserBuilder withAppType(AppType appType) {
            this.appType = appType;
            return this;
        }

        public UserBuilder withRole(UserRole role) {
            this.role = role;
            return this;
        }

        public UserBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public User build() {
            User user = new User();
            user.encryptedPassword = password;
            user.email = email;
            user.mAppType = appType;
            user.role = role;
            user.name = name;
            return user;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public boolean isAccessEET() {
        return accessEET;
    }

    public void setAccessEET(boolean accessEET) {
        this.accessEET = accessEET;
    }

    public boolean isBezEET() {
        return bezEET;
    }

    public void setBezEET(boolean bezEET) {
        this.bezEET = bezEET;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getDicPov() {
        return dicPov;
    }

    public void setDicPov(String dicPov) {
        this.dicPov = dicPov;
    }

    public String getHeslo() {
        return heslo;
    }

    public void setHeslo(String heslo) {
        this.heslo = heslo;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public boolean isVatPayer() {
        return vatPayer;
    }

    public void setVatPayer(boolean vatPayer) {
        this.vatPayer = vatPayer;
    }

    public long getAvarageTime() {
        return mAvarageTime;
    }

    public void setAvarageTime(long mAvarageTime) {
        this.mAvarageTime = mAvarageTime;
    }

    public long getClicks() {
        return mClicks;
    }

    public void setClicks(long mClicks) {
        this.mClicks = mClicks;
    }

    public long getLastClick() {
        return mLastClick;
    }

    public void setLastClick(long mLastClick) {
        this.mLastClick = mLastClick;
    }

    public int getWaiterStyle() {
        return mWaiterStyle;
    }

    public void setWaiterStyle(int mWaiterStyle) {
        this.mWaiterStyle = mWaiterStyle;
    }

    public int getWaiterTheme() {
        return mWaiterTheme;
    }

    public void setWaiterTheme(int mWaiterTheme) {
        this.mWaiterTheme = mWaiterTheme;
    }

    public int getNumberLine() {
        return numberLine;
    }

    public void setNumberLine(int numberLine) {
        this.numberLine = numberLine;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    public boolean isProved() {
        return proved;
    }

    public void setProved(boolean proved) {
        this.proved = proved;
    }

    public boolean isStorage() {
        return storage;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    public boolean isTutorial() {
        return tutorial;
    }

    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("email", email);
        map.put("encryptedPassword", encryptedPassword);
        if (role != null) {
            map.put("role", role.toString());
        }
        map.put("permissions", permissions);
        map.put("accessCode", accessCode);
        map.put("accessEET", accessEET);
        map.put("bezEET", bezEET);
        map.put("ico", ico);
        map.put("dic", dic);
        map.put("dicPov", dicPov);
        map.put("heslo", heslo);
        map.put("way", way);
        map.put("vatPayer", vatPayer);
        map.put("mAvarageTime", mAvarageTime);
        map.put("mClicks", mClicks);
        map.put("mLastClick", mLastClick);
        map.put("mWaiterStyle", mWaiterStyle);
        map.put("mWaiterTheme", mWaiterTheme);
        map.put("numberLine", numberLine);
        map.put("personal", personal);
        map.put("proved", proved);
        map.put("storage", storage);
        map.put("tutorial", tutorial);
        putBaseFB(map);
        return map;
    }
}
