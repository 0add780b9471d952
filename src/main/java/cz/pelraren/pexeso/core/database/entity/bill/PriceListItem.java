package cz.pelraren.pexeso.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.utils.api.AppType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * A price-list item (what can be sold): names for the screen and the bill, price, VAT rate,
 * group and the options of its button. Its button sits on screen groupID + 20 000.
 */
@DatabaseTable
public class PriceListItem extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mNameOnScreen;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mNameOnBill;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mPrice = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mSpecialPrice;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mSpecialPriceOn;

    @Expose
    @DatabaseField(columnName = "group", dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int mGroupID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mVatID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int mVatOutID = -1;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean mActive = true;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mPrint;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean discountable = true;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String mEAN;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String plu;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mBestSellers;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean box;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int idBox = -1;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean menu;

    @Expose
    @DatabaseField(columnName = "buttonProperties", dataType = DataType.INTEGER, defaultValue = "0")
    private int buttonPropertiesId;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-2")
    private int screenID = -2;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-2")
    private int turnoverGroupId = -2;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int winePlace;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int wineGlass;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean eet = true;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean gastro;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean negative;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String popis;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mAlergens;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mDependPrice;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mDny;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mOnlyInDays;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mTimeFrom;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mTimeTo;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mSelectedScale;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String firebaseId;

    public PriceListItem() {
    }

    /**
     * Price marking an item whose price is typed in when it is sold.
     */
    public static final BigDecimal PRICE_ON_REQUEST = new BigDecimal(-1);

    /**
     * True when the price is asked for at sale time (PRICE_ON_REQUEST).
     */
    public boolean isPriceOnDemand() {
        return mPrice != null && mPrice.compareTo(PRICE_ON_REQUEST) == 0;
    }

    /**
     * The group of this item, from the cache when it has it, else from the database.
     */
    public Group getGroup() {
        Group group = null;
        try {
            group = AppCache.GroupHandler.getGroup(mGroupID);
        } catch (Exception ex) {
            group = null;
        }
        if (group == null) {
            group = AppStorage.GroupHandler.getGroup(mGroupID);
        }
        return group;
    }

    /**
     * new PriceListItem.Builder().print(..).price(..).groupID(..).vatID(..).name(..).active(..)
     * .appType(..).build(); the name is used on the screen and on the bill.
     */
    public static class Builder {
        private boolean print;
        private BigDecimal price = BigDecimal.ZERO;
        private int groupID;
        private int vatID;
        private String name;
        private boolean active;
        private AppType appType;

        public Builder print(boolean print) {
            this.print = print;
            return this;
        }

        public Builder price(int price) {
            this.price = new BigDecimal(price);
            return this;
        }

        public Builder price(BigDecimal price) {
            this.price = price;
            return this;
        }

        public Builder groupID(int groupID) {
            this.groupID = groupID;
            return this;
        }

        public Builder vatID(int vatID) {
            this.vatID = vatID;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder active(boolean active) {
            this.active = active;
            return this;
        }

        public Builder appType(AppType appType) {
            this.appType = appType;
            return this;
        }

        public PriceListItem build() {
            PriceListItem item = new PriceListItem();
            item.mPrint = print;
            item.mPrice = price;
            item.mGroupID = groupID;
            item.mVatID = vatID;
            item.mNameOnScreen = name;
            item.mNameOnBill = name;
            item.mActive = active;
            item.mAppType = appType;
            return item;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameOnScreen() {
        return mNameOnScreen;
    }

    public void setNameOnScreen(String mNameOnScreen) {
        this.mNameOnScreen = mNameOnScreen;
    }

    public String getNameOnBill() {
        return mNameOnBill;
    }

    public void setNameOnBill(String mNameOnBill) {
        this.mNameOnBill = mNameOnBill;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public void setPrice(BigDecimal mPrice) {
        this.mPrice = mPrice;
    }

    public BigDecimal getSpecialPrice() {
        return mSpecialPrice;
    }

    public void setSpecialPrice(BigDecimal mSpecialPrice) {
        this.mSpecialPrice = mSpecialPrice;
    }

    public boolean isSpecialPriceOn() {
        return mSpecialPriceOn;
    }

    public void setSpecialPriceOn(boolean mSpecialPriceOn) {
        this.mSpecialPriceOn = mSpecialPriceOn;
    }

    public int getGroupID() {
        return mGroupID;
    }

    public void setGroupID(int mGroupID) {
        this.mGroupID = mGroupID;
    }

    public int getVatID() {
        return mVatID;
    }

    public void setVatID(int mVatID) {
        this.mVatID = mVatID;
    }

    public int getVatOutID() {
        return mVatOutID;
    }

    public void setVatOutID(int mVatOutID) {
        this.mVatOutID = mVatOutID;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean mActive) {
        this.mActive = mActive;
    }

    public boolean isPrint() {
        return mPrint;
    }

    public void setPrint(boolean mPrint) {
        this.mPrint = mPrint;
    }

    public boolean isDiscountable() {
        return discountable;
    }

    public void setDiscountable(boolean discountable) {
        this.discountable = discountable;
    }

    public String getEAN() {
        return mEAN;
    }

    public void setEAN(String mEAN) {
        this.mEAN = mEAN;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public boolean isBestSellers() {
        return mBestSellers;
    }

    public void setBestSellers(boolean mBestSellers) {
        this.mBestSellers = mBestSellers;
    }

    public boolean isBox() {
        return box;
    }

    public void setBox(boolean box) {
        this.box = box;
    }

    public int getIdBox() {
        return idBox;
    }

    public void setIdBox(int idBox) {
        this.idBox = idBox;
    }

    public boolean isMenu() {
        return menu;
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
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

    public int getTurnoverGroupId() {
        return turnoverGroupId;
    }

    public void setTurnoverGroupId(int turnoverGroupId) {
        this.turnoverGroupId = turnoverGroupId;
    }

    public int getWinePlace() {
        return winePlace;
    }

    public void setWinePlace(int winePlace) {
        this.winePlace = winePlace;
    }

    public int getWineGlass() {
        return wineGlass;
    }

    public void setWineGlass(int wineGlass) {
        this.wineGlass = wineGlass;
    }

    public boolean isEet() {
        return eet;
    }

    public void setEet(boolean eet) {
        this.eet = eet;
    }

    public boolean isGastro() {
        return gastro;
    }

    public void setGastro(boolean gastro) {
        this.gastro = gastro;
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public String getPopis() {
        return popis;
    }

    public void setPopis(String popis) {
        this.popis = popis;
    }

    public String getAlergens() {
        return mAlergens;
    }

    public void setAlergens(String mAlergens) {
        this.mAlergens = mAlergens;
    }

    public boolean ismDependPrice() {
        return mDependPrice;
    }

    public void setmDependPrice(boolean mDependPrice) {
        this.mDependPrice = mDependPrice;
    }

    public String getmDny() {
        return mDny;
    }

    public void setmDny(String mDny) {
        this.mDny = mDny;
    }

    public boolean ismOnlyInDays() {
        return mOnlyInDays;
    }

    public void setmOnlyInDays(boolean mOnlyInDays) {
        this.mOnlyInDays = mOnlyInDays;
    }

    public String getmTimeFrom() {
        return mTimeFrom;
    }

    public void setmTimeFrom(String mTimeFrom) {
        this.mTimeFrom = mTimeFrom;
    }

    public String getmTimeTo() {
        return mTimeTo;
    }

    public void setmTimeTo(String mTimeTo) {
        this.mTimeTo = mTimeTo;
    }

    public int getmSelectedScale() {
        return mSelectedScale;
    }

    public void setmSelectedScale(int mSelectedScale) {
        this.mSelectedScale = mSelectedScale;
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
        map.put("id", id);
        map.put("mNameOnScreen", mNameOnScreen);
        map.put("mNameOnBill", mNameOnBill);
        if (mPrice != null) {
            map.put("mPrice", mPrice.doubleValue());
        }
        if (mSpecialPrice != null) {
            map.put("mSpecialPrice", mSpecialPrice.doubleValue());
        }
        map.put("mSpecialPriceOn", mSpecialPriceOn);
        map.put("mGroupID", mGroupID);
        map.put("mVatID", mVatID);
        map.put("mVatOutID", mVatOutID);
        map.put("mActive", mActive);
        map.put("mPrint", mPrint);
        map.put("discountable", discountable);
        map.put("mEAN", mEAN);
        map.put("plu", plu);
        map.put("mBestSellers", mBestSellers);
        map.put("box", box);
        map.put("idBox", idBox);
        map.put("menu", menu);
        map.put("buttonPropertiesId", buttonPropertiesId);
        map.put("screenID", screenID);
        map.put("turnoverGroupId", turnoverGroupId);
        map.put("winePlace", winePlace);
        map.put("wineGlass", wineGlass);
        map.put("eet", eet);
        map.put("gastro", gastro);
        map.put("negative", negative);
        map.put("popis", popis);
        map.put("mAlergens", mAlergens);
        map.put("mDependPrice", mDependPrice);
        map.put("mDny", mDny);
        map.put("mOnlyInDays", mOnlyInDays);
        map.put("mTimeFrom", mTimeFrom);
        map.put("mTimeTo", mTimeTo);
        map.put("mSelectedScale", mSelectedScale);
        map.put("firebaseId", firebaseId);
        putBaseFB(map);
        return map;
    }

    /**
     * Reads the map getHashFB writes (a Firestore document) back into this row. Missing or
     * unreadable values keep the current field value; the id becomes -1 when the document has none.
     */
    public void getObjectFB(Map<String, Object> data) {
        getObjectFB(data, true);
    }

    /**
     * With withId false the document id is ignored and the row keeps its own id (0 for a new row,
     * so the database assigns one on create).
     */
    public void getObjectFB(Map<String, Object> data, boolean withId) {
        if (withId) {
            id = toInt(data.get("id"), -1);
        }
        mNameOnScreen = toStr(data.get("mNameOnScreen"), mNameOnScreen);
        mNameOnBill = toStr(data.get("mNameOnBill"), mNameOnBill);
        mPrice = toBigDecimal(data.get("mPrice"), mPrice);
        mSpecialPrice = toBigDecimal(data.get("mSpecialPrice"), mSpecialPrice);
        mSpecialPriceOn = toBool(data.get("mSpecialPriceOn"), mSpecialPriceOn);
        mGroupID = toInt(data.get("mGroupID"), mGroupID);
        mVatID = toInt(data.get("mVatID"), mVatID);
        mVatOutID = toInt(data.get("mVatOutID"), mVatOutID);
        mActive = toBool(data.get("mActive"), mActive);
        mPrint = toBool(data.get("mPrint"), mPrint);
        discountable = toBool(data.get("discountable"), discountable);
        mEAN = toStr(data.get("mEAN"), mEAN);
        plu = toStr(data.get("plu"), plu);
        mBestSellers = toBool(data.get("mBestSellers"), mBestSellers);
        box = toBool(data.get("box"), box);
        idBox = toInt(data.get("idBox"), idBox);
        menu = toBool(data.get("menu"), menu);
        buttonPropertiesId = toInt(data.get("buttonPropertiesId"), buttonPropertiesId);
        screenID = toInt(data.get("screenID"), screenID);
        turnoverGroupId = toInt(data.get("turnoverGroupId"), turnoverGroupId);
        winePlace = toInt(data.get("winePlace"), winePlace);
        wineGlass = toInt(data.get("wineGlass"), wineGlass);
        eet = toBool(data.get("eet"), eet);
        gastro = toBool(data.get("gastro"), gastro);
        negative = toBool(data.get("negative"), negative);
        popis = toStr(data.get("popis"), popis);
        mAlergens = toStr(data.get("mAlergens"), mAlergens);
        mDependPrice = toBool(data.get("mDependPrice"), mDependPrice);
        mDny = toStr(data.get("mDny"), mDny);
        mOnlyInDays = toBool(data.get("mOnlyInDays"), mOnlyInDays);
        mTimeFrom = toStr(data.get("mTimeFrom"), mTimeFrom);
        mTimeTo = toStr(data.get("mTimeTo"), mTimeTo);
        mSelectedScale = toInt(data.get("mSelectedScale"), mSelectedScale);
        firebaseId = toStr(data.get("firebaseId"), firebaseId);
        readBaseFB(data);
    }
}
