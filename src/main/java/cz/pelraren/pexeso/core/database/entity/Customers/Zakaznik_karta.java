package cz.pelraren.pexeso.core.database.entity.Customers;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A loyalty card of a customer. The card number is kept in column cardNumber, which card look-ups
 * match with LIKE.
 */
@DatabaseTable
public class Zakaznik_karta extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    public static final String ZAKAZNIKID = "zakaznik_id";

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int zakaznik_id;

    @Expose
    @DatabaseField(columnName = "cardNumber", dataType = DataType.STRING, index = true)
    private String cislo_karty;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int id_type;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String aktivace;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean platna;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int discount;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean progressive_discount;

    public Zakaznik_karta() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZakaznik_id() {
        return zakaznik_id;
    }

    public void setZakaznik_id(int zakaznik_id) {
        this.zakaznik_id = zakaznik_id;
    }

    public String getCislo_karty() {
        return cislo_karty;
    }

    public void setCislo_karty(String cislo_karty) {
        this.cislo_karty = cislo_karty;
    }

    public int getId_type() {
        return id_type;
    }

    public void setId_type(int id_type) {
        this.id_type = id_type;
    }

    public String getAktivace() {
        return aktivace;
    }

    public void setAktivace(String aktivace) {
        this.aktivace = aktivace;
    }

    public boolean getPlatna() {
        return platna;
    }

    public void setPlatna(boolean platna) {
        this.platna = platna;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public boolean isProgressive_discount() {
        return progressive_discount;
    }

    public void setProgressive_discount(boolean progressive_discount) {
        this.progressive_discount = progressive_discount;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("zakaznik_id", zakaznik_id);
        map.put("cislo_karty", cislo_karty);
        map.put("id_type", id_type);
        map.put("aktivace", aktivace);
        map.put("platna", platna);
        map.put("discount", discount);
        map.put("progressive_discount", progressive_discount);
        putBaseFB(map);
        return map;
    }
}
