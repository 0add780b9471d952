package cz.pelraren.pexeso.core.database.entity.bill;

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
 * One part of a menu: the price-list item idPricelistItemItem belongs to the menu item
 * idPricelistItemMenu.
 */
@DatabaseTable
public class Menu extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idPricelistItemMenu;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idPricelistItemItem;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount = BigDecimal.ONE;

    public Menu() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdPricelistItemMenu() {
        return idPricelistItemMenu;
    }

    public void setIdPricelistItemMenu(int idPricelistItemMenu) {
        this.idPricelistItemMenu = idPricelistItemMenu;
    }

    public int getIdPricelistItemItem() {
        return idPricelistItemItem;
    }

    public void setIdPricelistItemItem(int idPricelistItemItem) {
        this.idPricelistItemItem = idPricelistItemItem;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("idPricelistItemMenu", idPricelistItemMenu);
        map.put("idPricelistItemItem", idPricelistItemItem);
        if (amount != null) {
            map.put("amount", amount.doubleValue());
        }
        putBaseFB(map);
        return map;
    }
}
