package cz.pelraren.pexeso.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.utils.api.AppType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A bill (an open tab on a table, a shop basket or a personal account). It is open while
 * mDateClosed equals DEFAULT_CLOSE_TIME; its items are BillItem rows with mActualBill = its id.
 * The screen of its section is section + 10 000.
 */
@DatabaseTable
public class Bill extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int mID;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int section;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date mDateCreated;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date mDateClosed = DEFAULT_CLOSE_TIME;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mLocked;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mPermanent;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mUserCreatedID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mOldBillID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int workShiftId;

    @Expose
    @DatabaseField(columnName = "buttonProperties", dataType = DataType.INTEGER, defaultValue = "0")
    private int buttonPropertiesId;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mConfirmedMoney = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mPaidWithTickets = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String GUID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int JacID = -1;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int customerID = -1;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int slevaZak;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean djAccount;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String idDJ;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idEnclosedBill;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean parked;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String parkedNote;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "-1")
    private String passwort;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean personal;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-2")
    private int screenID = -2;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String url;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean print;

    public Bill() {
    }

    /**
     * Close date of a bill that is still open (the epoch).
     */
    public static final Date DEFAULT_CLOSE_TIME = new Date(0);
    /**
     * Upper end of the "still open" range: bills closed after the epoch but before 1 Feb 2000
     * (deprecated constructor: year from 1900, month from 0) count as open too, as reopenOldBills
     * treats them.
     */
    public static final Date DEFAULT_CLOSE_TIME_BEFORE = new Date(100, 1, 1);

    /**
     * Locks the bill (nobody else may add to it until it is unlocked).
     */
    public void lock() {
        this.mLocked = true;
    }

    @Override
    public String toString() {
        return "Bill{" +
                "mID=" + mID +
                ", name='" + name + '\'' +
                ", section=" + section +
                ", appType=" + mAppType +
                ", mDateCreated=" + mDateCreated +
                ", mDateClosed=" + mDateClosed +
                ", mLocked=" + mLocked +
                ", mPermanent=" + mPermanent +
                ", workShiftId=" + workShiftId +
                ", mConfirmedMoney=" + mConfirmedMoney +
                ", deleted=" + deleted +
                '}';
    }

    /**
     * new Bill.Builder().name(..).sectionID(..).appType(..).permanent(..)[.workShiftID(..)]
     * [.customerID(..)].build(): a new open bill created now.
     */
    public static class Builder {
        private String name;
        private int sectionID;
        private AppType appType;
        private boolean permanent = true;   // a table stays after payment; permanent(false) for a one-off bill
        private int workShiftID;
        private int customerID = -1;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder sectionID(int sectionID) {
            this.sectionID = sectionID;
            return this;
        }

        public Builder appType(AppType appType) {
            this.appType = appType;
            return this;
        }

        public Builder permanent(boolean permanent) {
            this.permanent = permanent;
            return this;
        }

        public Builder workShiftID(int workShiftID) {
            this.workShiftID = workShiftID;
            return this;
        }

        public Builder customerID(int customerID) {
            this.customerID = customerID;
            return this;
        }

        public Bill build() {
            Bill bill = new Bill();
            bill.name = name;
            bill.section = sectionID;
            bill.mAppType = appType;
            bill.mPermanent = permanent;
            bill.workShiftId = workShiftID;
            bill.customerID = customerID;
            bill.mDateCreated = new Date();
            bill.mDateClosed = DEFAULT_CLOSE_TIME;
            return bill;
        }
    }

    public int getBillID() {
        return mID;
    }

    public void setBillID(int mID) {
        this.mID = mID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSectionID() {
        return section;
    }

    public void setSectionID(int section) {
        this.section = section;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(Date mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public Date getDateClosed() {
        return mDateClosed;
    }

    public void setDateClosed(Date mDateClosed) {
        this.mDateClosed = mDateClosed;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean mLocked) {
        this.mLocked = mLocked;
    }

    public boolean isPermanent() {
        return mPermanent;
    }

    public void setPermanent(boolean mPermanent) {
        this.mPermanent = mPermanent;
    }

    public int getUserId() {
        return mUserCreatedID;
    }

    public void setUserId(int mUserCreatedID) {
        this.mUserCreatedID = mUserCreatedID;
    }

    public int getOldBillID() {
        return mOldBillID;
    }

    public void setOldBillID(int mOldBillID) {
        this.mOldBillID = mOldBillID;
    }

    public int getWorkShiftId() {
        return workShiftId;
    }

    public void setWorkShiftId(int workShiftId) {
        this.workShiftId = workShiftId;
    }

    public int getButtonPropertiesId() {
        return buttonPropertiesId;
    }

    public void setButtonPropertiesId(int buttonPropertiesId) {
        this.buttonPropertiesId = buttonPropertiesId;
    }

    public BigDecimal getConfirmedMoney() {
        return mConfirmedMoney;
    }

    public void setConfirmedMoney(BigDecimal mConfirmedMoney) {
        this.mConfirmedMoney = mConfirmedMoney;
    }

    public BigDecimal getPaidWithTickets() {
        return mPaidWithTickets;
    }

    public void setPaidWithTickets(BigDecimal mPaidWithTickets) {
        this.mPaidWithTickets = mPaidWithTickets;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public int getJacID() {
        return JacID;
    }

    public void setJacID(int JacID) {
        this.JacID = JacID;
    }

    public int getmCustomerID() {
        return customerID;
    }

    public void setmCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public int getCustomerDiscount() {
        return slevaZak;
    }

    public void setCustomerDiscount(int slevaZak) {
        this.slevaZak = slevaZak;
    }

    public boolean isDjAccount() {
        return djAccount;
    }

    public void setDjAccount(boolean djAccount) {
        this.djAccount = djAccount;
    }

    public String getIdDJ() {
        return idDJ;
    }

    public void setIdDJ(String idDJ) {
        this.idDJ = idDJ;
    }

    public int getIdEnclosedBill() {
        return idEnclosedBill;
    }

    public void setIdEnclosedBill(int idEnclosedBill) {
        this.idEnclosedBill = idEnclosedBill;
    }

    public String getNOTE() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isParked() {
        return parked;
    }

    public void setParked(boolean parked) {
        this.parked = parked;
    }

    public String getParkedNote() {
        return parkedNote;
    }

    public void setParkedNote(String parkedNote) {
        this.parkedNote = parkedNote;
    }

    public String getPasswort() {
        return passwort;
    }

    public void setPasswort(String passwort) {
        this.passwort = passwort;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    public int getScreenID() {
        return screenID;
    }

    public void setScreenID(int screenID) {
        this.screenID = screenID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("mID", mID);
        map.put("name", name);
        map.put("section", section);
        if (mDateCreated != null) {
            map.put("mDateCreated", sdf.format(mDateCreated));
        }
        if (mDateClosed != null) {
            map.put("mDateClosed", sdf.format(mDateClosed));
        }
        map.put("mLocked", mLocked);
        map.put("mPermanent", mPermanent);
        map.put("mUserCreatedID", mUserCreatedID);
        map.put("mOldBillID", mOldBillID);
        map.put("workShiftId", workShiftId);
        map.put("buttonPropertiesId", buttonPropertiesId);
        if (mConfirmedMoney != null) {
            map.put("mConfirmedMoney", mConfirmedMoney.doubleValue());
        }
        if (mPaidWithTickets != null) {
            map.put("mPaidWithTickets", mPaidWithTickets.doubleValue());
        }
        map.put("GUID", GUID);
        map.put("JacID", JacID);
        map.put("customerID", customerID);
        map.put("slevaZak", slevaZak);
        map.put("djAccount", djAccount);
        map.put("idDJ", idDJ);
        map.put("idEnclosedBill", idEnclosedBill);
        map.put("note", note);
        map.put("parked", parked);
        map.put("parkedNote", parkedNote);
        map.put("passwort", passwort);
        map.put("personal", personal);
        map.put("screenID", screenID);
        map.put("url", url);
        map.put("print", print);
        putBaseFB(map);
        return map;
    }
}
