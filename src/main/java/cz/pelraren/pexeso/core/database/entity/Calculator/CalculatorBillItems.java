package cz.pelraren.pexeso.core.database.entity.Calculator;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * One line of a calculator receipt: the typed or macro amount (total), its VAT rate id and the
 * macro it came from (idItem, -1 for a typed amount).
 */
@DatabaseTable
public class CalculatorBillItems extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idBill;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storno;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int idItem;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idVat;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String item;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean negative;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal total;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mPaidWithTickets;

    public CalculatorBillItems() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdBill() {
        return idBill;
    }

    public void setIdBill(int idBill) {
        this.idBill = idBill;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public int getIdVat() {
        return idVat;
    }

    public void setIdVat(int idVat) {
        this.idVat = idVat;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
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

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("idBill", idBill);
        map.put("storno", storno);
        map.put("idItem", idItem);
        map.put("idVat", idVat);
        map.put("item", item);
        map.put("note", note);
        map.put("negative", negative);
        if (total != null) {
            map.put("total", total.doubleValue());
        }
        if (mPaidWithTickets != null) {
            map.put("mPaidWithTickets", mPaidWithTickets.doubleValue());
        }
        putBaseFB(map);
        return map;
    }
}
