package cz.pelraren.pexeso.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Archive copy of a closed bill. Only restored from backups and cleared.
 */
@DatabaseTable
public class BillOld extends DBTable implements Serializable {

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
    private Date mDateClosed;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mUserCreatedID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int workShiftId;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mConfirmedMoney;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean mPermanent;

    public BillOld() {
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

    public int getUserId() {
        return mUserCreatedID;
    }

    public void setUserId(int mUserCreatedID) {
        this.mUserCreatedID = mUserCreatedID;
    }

    public int getWorkShiftId() {
        return workShiftId;
    }

    public void setWorkShiftId(int workShiftId) {
        this.workShiftId = workShiftId;
    }

    public BigDecimal getConfirmedMoney() {
        return mConfirmedMoney;
    }

    public void setConfirmedMoney(BigDecimal mConfirmedMoney) {
        this.mConfirmedMoney = mConfirmedMoney;
    }

    public boolean isPermanent() {
        return mPermanent;
    }

    public void setPermanent(boolean mPermanent) {
        this.mPermanent = mPermanent;
    }
}
