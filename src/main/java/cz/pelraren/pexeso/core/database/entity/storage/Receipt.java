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
 * A goods receipt (delivery from a supplier): invoice, payment, price and the transport cost
 * (transfare) that is spread over its ReceiptItem rows.
 */
@DatabaseTable
public class Receipt extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String firebaseId;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date created;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idSupplier;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String invoce;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String vs;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String account;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date maturity;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean paid;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storno;

    @Expose
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private PaymentMethod paymentMethod;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal price = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal priceVatless = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal transfare = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-1")
    private int idVat = -1;

    public Receipt() {
    }

    /**
     * How a goods receipt was paid.
     */
    public enum PaymentMethod {
        CASH, CARD, BANK
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public int getIdSupplier() {
        return idSupplier;
    }

    public void setIdSupplier(int idSupplier) {
        this.idSupplier = idSupplier;
    }

    public String getInvoce() {
        return invoce;
    }

    public void setInvoce(String invoce) {
        this.invoce = invoce;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getMaturity() {
        return maturity;
    }

    public void setMaturity(Date maturity) {
        this.maturity = maturity;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPriceVatless() {
        return priceVatless;
    }

    public void setPriceVatless(BigDecimal priceVatless) {
        this.priceVatless = priceVatless;
    }

    public BigDecimal getTransfare() {
        return transfare;
    }

    public void setTransfare(BigDecimal transfare) {
        this.transfare = transfare;
    }

    public int getIdVat() {
        return idVat;
    }

    public void setIdVAt(int idVat) {
        this.idVat = idVat;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("firebaseId", firebaseId);
        if (created != null) {
            map.put("created", sdf.format(created));
        }
        map.put("idSupplier", idSupplier);
        map.put("invoce", invoce);
        map.put("vs", vs);
        map.put("account", account);
        map.put("note", note);
        if (maturity != null) {
            map.put("maturity", sdf.format(maturity));
        }
        map.put("paid", paid);
        map.put("storno", storno);
        if (paymentMethod != null) {
            map.put("paymentMethod", paymentMethod.toString());
        }
        if (price != null) {
            map.put("price", price.doubleValue());
        }
        if (priceVatless != null) {
            map.put("priceVatless", priceVatless.doubleValue());
        }
        if (transfare != null) {
            map.put("transfare", transfare.doubleValue());
        }
        map.put("idVat", idVat);
        putBaseFB(map);
        return map;
    }

    /**
     * Reads the map getHashFB writes (a Firestore document) back into this row. Missing or
     * unreadable values keep the current field value; the id becomes -1 when the document has none.
     */
    public void getObjectFB(Map<String, Object> data) {
        id = toInt(data.get("id"), -1);
        firebaseId = toStr(data.get("firebaseId"), firebaseId);
        created = toDate(data.get("created"), created);
        idSupplier = toInt(data.get("idSupplier"), idSupplier);
        invoce = toStr(data.get("invoce"), invoce);
        vs = toStr(data.get("vs"), vs);
        account = toStr(data.get("account"), account);
        note = toStr(data.get("note"), note);
        maturity = toDate(data.get("maturity"), maturity);
        paid = toBool(data.get("paid"), paid);
        storno = toBool(data.get("storno"), storno);
        if (data.get("paymentMethod") != null) {
            try {
                paymentMethod = PaymentMethod.valueOf(String.valueOf(data.get("paymentMethod")));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        price = toBigDecimal(data.get("price"), price);
        priceVatless = toBigDecimal(data.get("priceVatless"), priceVatless);
        transfare = toBigDecimal(data.get("transfare"), transfare);
        idVat = toInt(data.get("idVat"), idVat);
        readBaseFB(data);
    }
}
