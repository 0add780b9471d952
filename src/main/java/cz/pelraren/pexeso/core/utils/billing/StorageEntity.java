package cz.pelraren.pexeso.core.utils.billing;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A buffered stock movement (table StorageEntity): an item sold or returned while the stock could
 * not be updated at once, kept until the storage module processes it.
 */
@DatabaseTable(tableName = "StorageEntity")
public class StorageEntity implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;
    @Expose
    @DatabaseField
    private int priceListItemId;
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private java.math.BigDecimal amount;
    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;

    public StorageEntity() {
    }

    public StorageEntity(int priceListItemId, java.math.BigDecimal amount) {
        this.priceListItemId = priceListItemId;
        this.amount = amount;
        this.date = new Date();
    }

    public int getId() {
        return id;
    }

    public int getPriceListItemId() {
        return priceListItemId;
    }

    public void setPriceListItemId(int priceListItemId) {
        this.priceListItemId = priceListItemId;
    }

    public java.math.BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(java.math.BigDecimal amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
