/*
 * Holds an ORMLite row, also exposed to Gson, that links an item and a storage item by their ids
 * with an amount, unit, unit id, name, and created and closed dates. getHashFB turns it into a
 * string-keyed map, sending the amount as a double and both dates as text in the yyyy-MM-dd
 * HH:mm:ss pattern of the default locale.
 */
package cz.pelraren.pexeso.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StorageMix extends DBTable implements Serializable {
    /**
     * Generated on insert unless an id is already set, which allowGeneratedIdInsert permits.
     */
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true,columnName = "id")
    @Expose
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idItem;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "kg")
    private String unit;

    /**
     * Stored as a DATE column, unlike the text creation time in ReceiptItem; only getHashFB turns
     * it and closed into text.
     */
    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date created;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date closed;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "item")
    private String currentName;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idUnit;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idStorageItem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getClosed() {
        return closed;
    }

    public void setClosed(Date closed) {
        this.closed = closed;
    }

    public int getIdStorageItem() {
        return idStorageItem;
    }

    public void setIdStorageItem(int idStorageItem) {
        this.idStorageItem = idStorageItem;
    }


    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }


    public int getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    /**
     * Builds its own formatter on each call, so no formatter state is shared between calls. A null
     * amount, created or closed throws inside its own try, is printed and leaves that key out, so
     * a row with no closed date yields a map with no closed key rather than a null entry.
     */
    public Map<String, Object> getHashFB(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map=new HashMap<>();
        map.put("id",id);
        try{
            map.put("amount",amount.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        map.put("idItem",idItem);
        map.put("idStorageItem",idStorageItem);
        map.put("currentName",currentName);
        map.put("unit",unit);
        map.put("idUnit",idUnit);
        try{
            // The pattern has no milliseconds, so the dates are sent truncated to the whole
            // second.
            map.put("created",sdf.format(created));
        }catch (Exception ex){

            ex.printStackTrace();
        }

        try{
            map.put("closed",sdf.format(closed));
        }catch (Exception ex){

            ex.printStackTrace();
        }
        return map;
    }

}
