package cz.pelraren.pexeso.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * A price-list group. Groups nest (superGroupID); the buttons of a group\'s children sit on
 * screen superGroupID + 20 000. A personal-mode group may carry a monthly budget.
 */
@DatabaseTable
public class Group extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int groupID;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(columnName = "super_group", dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int superGroupID;

    @Expose
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private ColorPalette color;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean active = true;

    @Expose
    @DatabaseField(columnName = "buttonProperties", dataType = DataType.INTEGER, defaultValue = "0")
    private int buttonPropertiesId;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-2")
    private int screenID = -2;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal monthlyBudget = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mBestSellerGroup;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mPrintOnBillPrinter;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String firebaseId;

    public Group() {
    }

    public Group(String name, int superGroupID, AppType appType) {
        this(name, superGroupID, appType, false);
    }

    /**
     * bestSeller marks the automatic "best sellers" group.
     */
    public Group(String name, int superGroupID, AppType appType, boolean bestSeller) {
        this.name = name;
        this.superGroupID = superGroupID;
        this.mAppType = appType;
        this.mBestSellerGroup = bestSeller;
        this.active = true;
        this.color = ColorPalette.randomColor();
    }

    @Override
    public String toString() {
        return "Group{" +
                "groupID=" + groupID +
                ", name='" + name + '\'' +
                ", superGroupID=" + superGroupID +
                ", appType=" + mAppType +
                ", active=" + active +
                ", screenID=" + screenID +
                '}';
    }

    public int getGroupID() {
        return groupID;
    }

    public int getId() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSuperGroupID() {
        return superGroupID;
    }

    public void setSuperGroupID(int superGroupID) {
        this.superGroupID = superGroupID;
    }

    public ColorPalette getColor() {
        return color;
    }

    public void setColor(ColorPalette color) {
        this.color = color;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getButtonPropertiesId() {
        return buttonPropertiesId;
    }

    public void setButtonPropertiesId(int buttonPropertiesId) {
        this.buttonPropertiesId = buttonPropertiesId;
    }

    public int getScreenID() {
        return screenID;
    }

    public void setScreenID(int screenID) {
        this.screenID = screenID;
    }

    public BigDecimal getMonthlyBudget() {
        return monthlyBudget;
    }

    public void setMonthlyBudget(BigDecimal monthlyBudget) {
        this.monthlyBudget = monthlyBudget;
    }

    public boolean ismBestSellerGroup() {
        return mBestSellerGroup;
    }

    public void setmBestSellerGroup(boolean mBestSellerGroup) {
        this.mBestSellerGroup = mBestSellerGroup;
    }

    public boolean ismPrintOnBillPrinter() {
        return mPrintOnBillPrinter;
    }

    public void setmPrintOnBillPrinter(boolean mPrintOnBillPrinter) {
        this.mPrintOnBillPrinter = mPrintOnBillPrinter;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupID", groupID);
        map.put("name", name);
        map.put("superGroupID", superGroupID);
        if (color != null) {
            map.put("color", color.toString());
        }
        map.put("active", active);
        map.put("buttonPropertiesId", buttonPropertiesId);
        map.put("screenID", screenID);
        if (monthlyBudget != null) {
            map.put("monthlyBudget", monthlyBudget.doubleValue());
        }
        map.put("mBestSellerGroup", mBestSellerGroup);
        map.put("mPrintOnBillPrinter", mPrintOnBillPrinter);
        map.put("firebaseId", firebaseId);
        putBaseFB(map);
        return map;
    }

    /**
     * Reads the map getHashFB writes (a Firestore document) back into this row. Missing or
     * unreadable values keep the current field value. A document without a groupID, or with -1,
     * is a group created in Firestore: the id becomes 0 so that the database assigns one on create.
     */
    public void getObjectFB(Map<String, Object> data) {
        int id = toInt(data.get("groupID"), -1);
        groupID = id < 0 ? 0 : id;
        name = toStr(data.get("name"), name);
        superGroupID = toInt(data.get("superGroupID"), superGroupID);
        if (data.get("color") != null) {
            try {
                color = ColorPalette.valueOf(String.valueOf(data.get("color")));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        active = toBool(data.get("active"), active);
        buttonPropertiesId = toInt(data.get("buttonPropertiesId"), buttonPropertiesId);
        screenID = toInt(data.get("screenID"), screenID);
        monthlyBudget = toBigDecimal(data.get("monthlyBudget"), monthlyBudget);
        mBestSellerGroup = toBool(data.get("mBestSellerGroup"), mBestSellerGroup);
        mPrintOnBillPrinter = toBool(data.get("mPrintOnBillPrinter"), mPrintOnBillPrinter);
        firebaseId = toStr(data.get("firebaseId"), firebaseId);
        readBaseFB(data);
    }
}
