package cz.pelraren.pexeso.core.database.entity.Customers;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a customer bought: one row per customer and calculator macro (pli_id), with the running
 * count, the last price and the date of the last purchase.
 */
@DatabaseTable
public class Item extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    public static final String ZAKAZNIK_ID = "zakaznik_id";

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int zakaznik_id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int pli_id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double price;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double count;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double last_count;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String date;

    @Expose
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private ColorPalette color;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int halfPriceNumber;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int halfPriceNumberLast;

    public Item() {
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

    public int getPli_id() {
        return pli_id;
    }

    public void setPli_id(int pli_id) {
        this.pli_id = pli_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getLast_count() {
        return last_count;
    }

    public void setLast_count(double last_count) {
        this.last_count = last_count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ColorPalette getColor() {
        return color;
    }

    public void setColor(ColorPalette color) {
        this.color = color;
    }

    public int getHalfPriceNumber() {
        return halfPriceNumber;
    }

    public void setHalfPriceNumber(int halfPriceNumber) {
        this.halfPriceNumber = halfPriceNumber;
    }

    public int getHalfPriceNumberLast() {
        return halfPriceNumberLast;
    }

    public void setHalfPriceNumberLast(int halfPriceNumberLast) {
        this.halfPriceNumberLast = halfPriceNumberLast;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("zakaznik_id", zakaznik_id);
        map.put("pli_id", pli_id);
        map.put("name", name);
        map.put("price", price);
        map.put("count", count);
        map.put("last_count", last_count);
        map.put("date", date);
        if (color != null) {
            map.put("color", color.toString());
        }
        map.put("halfPriceNumber", halfPriceNumber);
        map.put("halfPriceNumberLast", halfPriceNumberLast);
        putBaseFB(map);
        return map;
    }
}
