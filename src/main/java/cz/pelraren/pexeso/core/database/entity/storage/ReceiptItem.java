/*
 * Holds one receipt line as an ORMLite row that Gson can also serialize, and converts it to and
 * from a string-keyed map: getHashFB writes the same keys that getObjectFB reads. The creation
 * time is kept only as text in createdString, which is parsed and formatted through the transient
 * sdf field; readObject rebuilds that field after Java deserialization. getObjectFB recovers from
 * bad or absent values with fixed defaults, or, for unit, vatCurrent and idVat, with values from
 * the StorageItem that idItem points to, so idItem is read before that lookup.
 */
package cz.pelraren.pexeso.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReceiptItem extends DBTable implements Serializable {
    /**
     * Generated on insert; allowGeneratedIdInsert lets a row keep an id that is already set, such
     * as one filled in by getObjectFB.
     */
    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true,columnName = "id")
    private int id;
    /**
     * Neither getHashFB nor getObjectFB carries this key, so it is kept apart from the synced
     * fields.
     */
    @Expose
    @DatabaseField(columnName = "firebaseId",index = true)
    private String firebaseId;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idReceipt;

    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "kg")
    private String unit;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date expiration;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amountPerPiece;


    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idItem;

    /**
     * Transient, so Java serialization skips it and it comes back null on a deserialized copy
     * until readObject sets it again.
     */
    transient SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Rebuilds sdf after the default fields are restored. Without this, getCreate on a
     * deserialized copy would always return the epoch and setCreate would throw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idVat;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idExternal;

    /**
     * The text form of the external id, which getIdExternal and setIdExternal use. The int
     * idExternal is filled only by getObjectFB and is sent only by getHashFB.
     */
    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "0")
    private String idExternalString;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal pricePerPiece;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public BigDecimal getAmountPerPiece() {
        return amountPerPiece;
    }

    public void setAmountPerPiece(BigDecimal amountPerPiece) {
        this.amountPerPiece = amountPerPiece;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdReceipt() {
        return idReceipt;
    }

    public void setIdReceipt(int idReceipt) {
        this.idReceipt = idReceipt;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public BigDecimal getPricePerPiece() {
        return pricePerPiece;
    }

    public void setPricePerPiece(BigDecimal pricePerPiece) {
        this.pricePerPiece = pricePerPiece;
    }

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal vatCurrent;

    /**
     * The column default is the literal text createdString, which does not match the sdf pattern,
     * so getCreate returns the epoch for a row still holding it.
     */
    @Expose
    @DatabaseField(dataType = DataType.STRING, defaultValue = "createdString")
    private String createdString;

    public BigDecimal getVatCurrent() {
        return vatCurrent;
    }

    public void setVatCurrent(BigDecimal vatCurrent) {
        this.vatCurrent = vatCurrent;
    }

    public int getIdVat() {
        return idVat;
    }

    public void setIdVat(int idVat) {
        this.idVat = idVat;
    }

    public String getIdExternal() {
        return idExternalString;
    }

    public void setIdExternal(String idExternal) {
        this.idExternalString = idExternal;
    }

    /**
     * A null or unparseable createdString, including the text null, lands in the catch and yields
     * new Date(0L), so callers get the epoch rather than null.
     */
    public Date getCreate() {
        try {
            return sdf.parse(createdString);
        } catch (Exception ex) {
            return new Date(0L);
        }
    }

    /**
     * The pattern has no milliseconds, so setCreate followed by getCreate returns the time
     * truncated to the whole second in the default time zone.
     */
    public void setCreate(Date create) {
        this.createdString = sdf.format(create);
    }

    /**
     * Each BigDecimal goes out as a double, which can round values with more digits than a double
     * holds. Every nullable conversion has its own try, so a null amount, price, VAT or expiration
     * drops only that key, prints the stack trace, and the rest of the map is still returned.
     */
    public Map<String, Object> getHashFB(){
        Map<String, Object> map = new HashMap<>();
        map.put("id", this.id);
        map.put("idReceipt",this.idReceipt);
        map.put("created",this.createdString);
        try{
            map.put("amount",this.amount.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            map.put("amountPerPiece",this.amountPerPiece.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        map.put("idItem", this.idItem);
        map.put("unit", this.unit);
        try {
            map.put("pricePerPiece", this.pricePerPiece.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("vatCurrent",this.vatCurrent.doubleValue());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            map.put("expiration",sdf.format(this.expiration));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        map.put("idVat", this.idVat);
        map.put("idExternal", this.idExternal);
        map.put("idExternalString", this.idExternalString);
        return map;
    }

    /**
     * String.valueOf turns an absent key into the text null. Numeric parses of absent keys
     * therefore throw and take their catch fallback, while string fields such as createdString,
     * unit and idExternalString receive that text.
     */
    public void getObjectFB(Map<String, Object> data){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try{
            // An Integer or Long 42 gives the text 42 and parses. A Double 42.0 gives 42.0, which
            // parseInt rejects, so id becomes 0.
            this.id = Integer.parseInt(String.valueOf(data.get("id")));
        }catch (Exception ex){
            this.id = 0;
        }
        try{
            this.createdString = String.valueOf(data.get("created"));
        }catch (Exception ex){

        }
        try{
            this.idReceipt = Integer.parseInt(String.valueOf(data.get("idReceipt")));
        }catch (Exception ex){

        }
        try{
            // A missing or non-numeric amount becomes 1, as does amountPerPiece below, whereas
            // pricePerPiece falls back to 0.
            this.amount = new BigDecimal(String.valueOf(data.get("amount")));
        }catch (Exception ex){
            this.amount = BigDecimal.ONE;
        }
        try{
            this.amountPerPiece = new BigDecimal(String.valueOf(data.get("amountPerPiece")));
        }catch (Exception ex){
            this.amountPerPiece = BigDecimal.ONE;
        }
        // On failure idItem keeps its previous value, and the lookup below then uses that old id.
        try{
            this.idItem = Integer.parseInt(String.valueOf(data.get("idItem")));
        }catch (Exception ex){

        }
        // One lookup serves the unit, vatCurrent and idVat fallbacks; the null checks turn those
        // fallbacks into no-ops when no item is found.
        StorageItem item = AppStorage.StorageItemsHandler.getById(idItem);
        try{
            // The item's unit is used only if this line throws, which String.valueOf does not do
            // for an absent key.
            this.unit = String.valueOf(data.get("unit"));
        }catch (Exception ex){
            if(item != null) {
                this.unit = item.getUnit();
            }
        }
        try{
            this.pricePerPiece = new BigDecimal(String.valueOf(data.get("pricePerPiece")));
        }catch (Exception ex){
            this.pricePerPiece = BigDecimal.ZERO;
        }
        try{
            // On a parse failure, the rate comes from the VAT record of the item's idVat. With no
            // item or no VAT record, vatCurrent keeps its previous value.
            this.vatCurrent = new BigDecimal(String.valueOf(data.get("vatCurrent")));
        }catch (Exception ex){
            if(item != null) {
                VAT vat = AppStorage.VATHandler.getVAT(item.getIdVat());
                if(vat!= null) this.vatCurrent = vat.getVat();
            }
        }
        try{
            this.expiration = sdf.parse(String.valueOf(data.get("expiration")));
        }catch (Exception ex){
            this.expiration = new Date();
        }
        try{
            this.idVat = Integer.parseInt(String.valueOf(data.get("idVat")));
        }catch (Exception ex){
            if(item != null) {
                this.idVat = item.getIdVat();
            }
        }
        try{
            this.idExternal = Integer.parseInt(String.valueOf(data.get("idExternal")));
        }catch (Exception ex){
            this.idExternal = -1;
        }
        try{
            this.idExternalString = String.valueOf(data.get("idExternalString"));
        }catch (Exception ex){
            this.idExternalString = "";
        }
    }
}
