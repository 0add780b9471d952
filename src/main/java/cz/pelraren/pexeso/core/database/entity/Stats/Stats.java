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
 * One payment of a bill: when, by whom, in which shift, how (payment) and how much. Bill items
 * point to it through idStats.
 */
@DatabaseTable
public class Stats extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date time;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idUser;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int workShiftId;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idBill;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String payment;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal total = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mPaidWithTickets = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean secondCurrency;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean eet;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idCom;

    public Stats() {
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

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public int getWorkShiftId() {
        return workShiftId;
    }

    public void setWorkShiftId(int workShiftId) {
        this.workShiftId = workShiftId;
    }

    public int getIdBill() {
        return idBill;
    }

    public void setIdBill(int idBill) {
        this.idBill = idBill;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getPaidWithTickets() {
        return mPaidWithTickets;
    }

    public void setPaidWithTickets(BigDecimal mPaidWithTickets) {
        this.mPaidWithTickets = mPaidWithTickets;
    }

    public boolean isSecondCurrency() {
        return secondCurrency;
    }

    public void setSecondCurrency(boolean secondCurrency) {
        this.secondCurrency = secondCurrency;
    }

    public boolean isEet() {
        return eet;
    }

    public void setEet(boolean eet) {
        this.eet = eet;
    }

    public int getIdCom() {
        return idCom;
    }

    public void setIdCom(int idCom) {
        this.idCom = idCom;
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
        map.put("idUser", idUser);
        map.put("workShiftId", workShiftId);
        map.put("idBill", idBill);
        map.put("payment", payment);
        if (total != null) {
            map.put("total", total.doubleValue());
        }
        if (mPaidWithTickets != null) {
            map.put("mPaidWithTickets", mPaidWithTickets.doubleValue());
        }
        map.put("secondCurrency", secondCurrency);
        map.put("eet", eet);
        map.put("idCom", idCom);
        putBaseFB(map);
        return map;
    }
}
