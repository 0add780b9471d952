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
 * A calculator key preset: a fixed amount with its VAT rate, name (note) and colour, shown in a
 * calculator group (idGroup).
 */
@DatabaseTable
public class CalculatorMacro extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean active;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String ean;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idGroup;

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
    @DatabaseField(dataType = DataType.STRING)
    private String description;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal total;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int color;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean negative;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storno;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean gastro;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int turnOverGroupId;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int buttonPropertiesId;

    public CalculatorMacro() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public boolean isGastro() {
        return gastro;
    }

    public void setGastro(boolean gastro) {
        this.gastro = gastro;
    }

    public int getTurnOverGroupId() {
        return turnOverGroupId;
    }

    public void setTurnOverGroupId(int turnOverGroupId) {
        this.turnOverGroupId = turnOverGroupId;
    }

    public int getButtonPropertiesId() {
        return buttonPropertiesId;
    }

    public void setButtonPropertiesId(int buttonPropertiesId) {
        this.buttonPropertiesId = buttonPropertiesId;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("active", active);
        map.put("ean", ean);
        map.put("idGroup", idGroup);
        map.put("idVat", idVat);
        map.put("item", item);
        map.put("note", note);
        map.put("description", description);
        if (total != null) {
            map.put("total", total.doubleValue());
        }
        map.put("color", color);
        map.put("negative", negative);
        map.put("storno", storno);
        map.put("gastro", gastro);
        map.put("turnOverGroupId", turnOverGroupId);
        map.put("buttonPropertiesId", buttonPropertiesId);
        putBaseFB(map);
        return map;
    }
}
