package cz.pelraren.pexeso.core.database.entity.storage;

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
 * One counted stock item of a stock-take: the amount the system expected (amountOld) and the
 * amount found (amountReal).
 */
@DatabaseTable
public class InventuraItem extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idInventura;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idItem;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idMix;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amountOld = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amountReal = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String lastInventory;

    public InventuraItem() {
    }

    /**
     * The date of the previous stock-take of this item, kept as "yyyy-MM-dd HH:mm:ss" text
     * (column lastInventory); null when there was none or the text does not parse.
     */
    public Date getLastInventory() {
        if (lastInventory == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(lastInventory);
        } catch (Exception ex) {
            return null;
        }
    }

    public void setLastInventory(Date lastInventory) {
        this.lastInventory = lastInventory == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(lastInventory);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdInventura() {
        return idInventura;
    }

    public void setIdInventura(int idInventura) {
        this.idInventura = idInventura;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public int getIdMix() {
        return idMix;
    }

    public void setIdMix(int idMix) {
        this.idMix = idMix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmountOld() {
        return amountOld;
    }

    public void setAmountOld(BigDecimal amountOld) {
        this.amountOld = amountOld;
    }

    public BigDecimal getAmountReal() {
        return amountReal;
    }

    public void setAmountReal(BigDecimal amountReal) {
        this.amountReal = amountReal;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("idInventura", idInventura);
        map.put("idItem", idItem);
        map.put("idMix", idMix);
        map.put("name", name);
        if (amountOld != null) {
            map.put("amountOld", amountOld.doubleValue());
        }
        if (amountReal != null) {
            map.put("amountReal", amountReal.doubleValue());
        }
        map.put("lastInventory", lastInventory);
        putBaseFB(map);
        return map;
    }
}
