package cz.pelraren.pexeso.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One line of the cash journal (penezni denik): what was due, what was accepted in which
 * currency at what rate and what was given back, with the shift and user.
 */
@DatabaseTable
public class OtherCurrencyHistory extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date time;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int shift;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int user;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int customer;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean otherCurrency;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean manual;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal course = BigDecimal.ONE;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal paid = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal paidOther = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal accepted = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal returned = BigDecimal.ZERO;

    public OtherCurrencyHistory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getShift() {
        return shift;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getCustomer() {
        return customer;
    }

    public void setCustomer(int customer) {
        this.customer = customer;
    }

    public boolean isOtherCurrency() {
        return otherCurrency;
    }

    public void setOtherCurrency(boolean otherCurrency) {
        this.otherCurrency = otherCurrency;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public BigDecimal getCourse() {
        return course;
    }

    public void setCourse(BigDecimal course) {
        this.course = course;
    }

    public BigDecimal getPaid() {
        return paid;
    }

    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }

    public BigDecimal getPaidOther() {
        return paidOther;
    }

    public void setPaidOther(BigDecimal paidOther) {
        this.paidOther = paidOther;
    }

    public BigDecimal getAccepted() {
        return accepted;
    }

    public void setAccepted(BigDecimal accepted) {
        this.accepted = accepted;
    }

    public BigDecimal getReturned() {
        return returned;
    }

    public void setReturned(BigDecimal returned) {
        this.returned = returned;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        if (time != null) {
            map.put("time", sdf.format(time));
        }
        map.put("shift", shift);
        map.put("user", user);
        map.put("customer", customer);
        map.put("otherCurrency", otherCurrency);
        map.put("manual", manual);
        if (course != null) {
            map.put("course", course.doubleValue());
        }
        if (paid != null) {
            map.put("paid", paid.doubleValue());
        }
        if (paidOther != null) {
            map.put("paidOther", paidOther.doubleValue());
        }
        if (accepted != null) {
            map.put("accepted", accepted.doubleValue());
        }
        if (returned != null) {
            map.put("returned", returned.doubleValue());
        }
        putBaseFB(map);
        return map;
    }
}
