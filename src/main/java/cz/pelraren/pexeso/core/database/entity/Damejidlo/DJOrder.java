package cz.pelraren.pexeso.core.database.entity.Damejidlo;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A Dame jidlo order as stored locally: who ordered, where to deliver, when, and the ids of the
 * bills created for its sub-orders (billsId, comma separated).
 */
@DatabaseTable
public class DJOrder extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String orderId;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String placeId;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean takeaway;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String deliveryTime;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean deliveryOnTime;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String deliveryAddress;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String phoneNumber;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String billsId;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean active;

    public DJOrder() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public boolean isTakeaway() {
        return takeaway;
    }

    public void setTakeaway(boolean takeaway) {
        this.takeaway = takeaway;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public boolean isDeliveryOnTime() {
        return deliveryOnTime;
    }

    public void setDeliveryOnTime(boolean deliveryOnTime) {
        this.deliveryOnTime = deliveryOnTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBillsId() {
        return billsId;
    }

    public void setBillsId(String billsId) {
        this.billsId = billsId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("orderId", orderId);
        map.put("placeId", placeId);
        map.put("takeaway", takeaway);
        map.put("deliveryTime", deliveryTime);
        map.put("deliveryOnTime", deliveryOnTime);
        map.put("name", name);
        map.put("deliveryAddress", deliveryAddress);
        map.put("phoneNumber", phoneNumber);
        map.put("billsId", billsId);
        map.put("active", active);
        putBaseFB(map);
        return map;
    }
}
