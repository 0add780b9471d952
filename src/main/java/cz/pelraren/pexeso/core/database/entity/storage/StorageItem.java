/*
 * Holds one stock item as an ORMLite row, also exposed to Gson, and converts it to and from a
 * string-keyed map through getHashFB and getObjectFB, which use the same keys. ReceiptItem reads
 * this class for fallback unit and VAT id values when it loads a receipt line. getObjectFB reads
 * each key in its own try block, so one bad value does not stop the rest. The external id exists
 * twice, as the int idExter and the text idExterString, and the accessors named for idExter work
 * on the text one.
 */
package cz.pelraren.pexeso.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StorageItem extends DBTable implements Serializable {
    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true,columnName = "id")
    private int id;
    @Expose
    @DatabaseField(columnName = "firebaseId",index = true)
    private String firebaseId;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "item", index = true)
    private String name;

    /**
     * Kept as text, so a code's leading zeros are preserved; ean below is stored the same way.
     */
    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "00000000", index = true)
    private String plu;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "00000000", index = true)
    private String ean;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "kg")
    private String unit;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idVat;

    /**
     * Indexed text form of the external id; getIdExter and setIdExter read and write this field.
     */
    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "0", index = true)
    private String idExterString;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idUnit;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean remindIt;

    /**
     * Stored and synced independently of remindIt; nothing in this class changes one flag when the
     * other changes.
     */
    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean remined;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public boolean isRemined() {
        return remined;
    }

    public void setRemined(boolean remined) {
        this.remined = remined;
    }

    public int getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getIdVat() {
        return idVat;
    }

    public void setIdVat(int idVat) {
        this.idVat = idVat;
    }

    public int getIdStorageGroup() {
        return idStorageGroup;
    }

    public void setIdStorageGroup(int idStorageGroup) {
        this.idStorageGroup = idStorageGroup;
    }

    public int getIdSupplier() {
        return idSupplier;
    }

    public void setIdSupplier(int idSupplier) {
        this.idSupplier = idSupplier;
    }

    /**
     * Returns idExterString, not the int idExter. That int has no accessor here and is set only by
     * getObjectFB.
     */
    public String getIdExter() {
        return idExterString;
    }

    public void setIdExter(String idExter) {
        this.idExterString = idExter;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public BigDecimal getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(BigDecimal lastPrice) {
        this.lastPrice = lastPrice;
    }

    public BigDecimal getAvaragePrice() {
        return avaragePrice;
    }

    public void setAvaragePrice(BigDecimal avaragePrice) {
        this.avaragePrice = avaragePrice;
    }

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idStorageGroup;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idSupplier;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idExter;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount;

    /**
     * Starts at zero, unlike amount, lastPrice and avaragePrice, which stay null until set or
     * loaded. A freshly constructed object's getHashFB therefore includes minAmount but leaves out
     * those three keys.
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal minAmount = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal lastPrice;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal avaragePrice;

    public boolean getRemindIt() {
        return remindIt;
    }

    public void setRemindIt(boolean remindIt) {
        this.remindIt = remindIt;
    }

    /**
     * The four BigDecimal fields go out as double, each in its own try, so a null one is left out
     * of the map with its stack trace printed. All other fields, null strings included, are put as
     * they are, since HashMap accepts null values.
     */
    public Map<String, Object> getHashFB(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map=new HashMap<>();
        map.put("id",id);
        map.put("name",name);
        map.put("plu",plu);
        map.put("ean",ean);
        map.put("unit",unit);
        map.put("idVat",idVat);
        map.put("idUnit",idUnit);
        map.put("idStorageGroup",idStorageGroup);
        map.put("idSupplier",idSupplier);
        map.put("idExter",idExter);
        map.put("idExterString",idExterString);
        try {
            map.put("amount", amount.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            map.put("minAmount",minAmount.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            map.put("lastPrice",lastPrice.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            map.put("avaragePrice",avaragePrice.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        map.put("remindIt",remindIt);
        map.put("remined",remined);
        return map;
    }

    /**
     * Apart from id, no fallback values are assigned. A field whose key is absent or malformed
     * keeps whatever it held before the call, so the result can mix old and new values.
     */
    public void getObjectFB(Map<String, Object> data){
        try{
            // Only NumberFormatException is caught, so a null data map throws NullPointerException
            // out of the method here. An absent key gives the text null, which fails to parse and
            // sets id to -1.
            this.id = Integer.parseInt(String.valueOf(data.get("id")));
        }catch (NumberFormatException ex){
            this.id = -1;
        }
        try{
            // A missing name throws NullPointerException here, which is caught, so the field
            // keeps its value.
            this.name = data.get("name").toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            this.plu = data.get("plu").toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            this.ean = data.get("ean").toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            this.unit = data.get("unit").toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The int fields below follow the same pattern. A value such as a Double 3.0, whose text
        // is 3.0, is rejected by parseInt, and the field keeps its previous value.
        try{
            this.idVat = Integer.parseInt(String.valueOf(data.get("idVat")));
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        try{
            this.idUnit = Integer.parseInt(String.valueOf(data.get("idUnit")));
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        try{
            this.idStorageGroup = Integer.parseInt(String.valueOf(data.get("idStorageGroup")));
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        try{
            this.idSupplier = Integer.parseInt(String.valueOf(data.get("idSupplier")));
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        try{
            this.idExter = Integer.parseInt(String.valueOf(data.get("idExter")));
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        try{
            this.idExterString = data.get("idExterString").toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            // A Double 12.5 becomes the text 12.5, which BigDecimal reads exactly as written. An
            // absent key gives the text null, which throws and leaves amount unchanged; the other
            // BigDecimal fields below behave the same.
            this.amount = new BigDecimal(String.valueOf(data.get("amount")));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            this.minAmount = new BigDecimal(String.valueOf(data.get("minAmount")));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            this.lastPrice = new BigDecimal(String.valueOf(data.get("lastPrice")));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            this.avaragePrice = new BigDecimal(String.valueOf(data.get("avaragePrice")));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            // The cast unboxes a Boolean. An absent key throws NullPointerException and a value of
            // another type throws ClassCastException; either way the flag keeps its value, and
            // remined below is handled the same way.
            this.remindIt = (boolean)data.get("remindIt");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            this.remined = (boolean)data.get("remined");
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
