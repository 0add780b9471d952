package cz.pelraren.pexeso.core.database.entity.Calculator;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One calculator-mode receipt: its total, how it was paid, the shift and user it belongs to
 * and whether it was cancelled (storno). Its lines are CalculatorBillItems rows with idBill = id.
 */
@DatabaseTable
public class CalculatorBill extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date mDateCreated;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int shiftId;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storno;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal totalSum;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int userCreatedID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int customerId;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mBillLine;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mPaidWithTickets;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean otherCurrency;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int otherCurrencyType;

    @Expose
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private PaymentMethod paymentMethod;

    public CalculatorBill() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getmDateCreated() {
        return mDateCreated;
    }

    public void setmDateCreated(Date mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public BigDecimal getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(BigDecimal totalSum) {
        this.totalSum = totalSum;
    }

    public int getUserCreatedID() {
        return userCreatedID;
    }

    public void setUserCreatedID(int userCreatedID) {
        this.userCreatedID = userCreatedID;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getmBillLine() {
        return mBillLine;
    }

    public void setmBillLine(String mBillLine) {
        this.mBillLine = mBillLine;
    }

    public BigDecimal getPaidWithTickets() {
        return mPaidWithTickets;
    }

    public void setPaidWithTickets(BigDecimal mPaidWithTickets) {
        this.mPaidWithTickets = mPaidWithTickets;
    }

    public boolean isOtherCurrency() {
        return otherCurrency;
    }

    public void setOtherCurrency(boolean otherCurrency) {
        this.otherCurrency = otherCurrency;
    }

    public int getOtherCurrencyType() {
        return otherCurrencyType;
    }

    public void setOtherCurrencyType(int otherCurrencyType) {
        this.otherCurrencyType = otherCurrencyType;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        if (mDateCreated != null) {
            map.put("mDateCreated", sdf.format(mDateCreated));
        }
        map.put("shiftId", shiftId);
        map.put("storno", storno);
        if (totalSum != null) {
            map.put("totalSum", totalSum.doubleValue());
        }
        map.put("userCreatedID", userCreatedID);
        map.put("customerId", customerId);
        map.put("mBillLine", mBillLine);
        if (mPaidWithTickets != null) {
            map.put("mPaidWithTickets", mPaidWithTickets.doubleValue());
        }
        map.put("otherCurrency", otherCurrency);
        map.put("otherCurrencyType", otherCurrencyType);
        if (paymentMethod != null) {
            map.put("paymentMethod", paymentMethod.toString());
        }
        putBaseFB(map);
        return map;
    }
}
