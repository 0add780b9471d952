package cz.pelraren.pexeso.core.database.entity.trigema;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A kitchen order of the order-display ("trigema") link: which enclosure it belongs to, whether it
 * was sent and is being prepared, its change log (updates) and its lines.
 */
@DatabaseTable
public class OrderEntity extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int oldId;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int enclouseID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int imetSolved;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean sended;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean zpracovavan;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String guid;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean trash;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String updates;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int items;

    private List<OrderItemEntity> orderItemEntityList = new ArrayList<>();

    public OrderEntity() {
    }

    /**
     * Number of items (the list is filled from Firestore).
     */
    public void setItems(int items) {
        this.items = items;
    }

    public int getItems() {
        return items;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOldId() {
        return oldId;
    }

    public void setOldId(int oldId) {
        this.oldId = oldId;
    }

    public int getEnclouseID() {
        return enclouseID;
    }

    public void setEnclouseID(int enclouseID) {
        this.enclouseID = enclouseID;
    }

    public int getImetSolved() {
        return imetSolved;
    }

    public void setImetSolved(int imetSolved) {
        this.imetSolved = imetSolved;
    }

    public boolean isSended() {
        return sended;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public boolean isZpracovavan() {
        return zpracovavan;
    }

    public void setZpracovavan(boolean zpracovavan) {
        this.zpracovavan = zpracovavan;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public String getUpdate() {
        return updates;
    }

    public void setUpdate(String updates) {
        this.updates = updates;
    }

    public List<OrderItemEntity> getOrderItemEntityList() {
        return orderItemEntityList;
    }

    public void setOrderItemEntityList(List<OrderItemEntity> orderItemEntityList) {
        this.orderItemEntityList = orderItemEntityList;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("oldId", oldId);
        map.put("enclouseID", enclouseID);
        map.put("imetSolved", imetSolved);
        map.put("sended", sended);
        map.put("zpracovavan", zpracovavan);
        map.put("guid", guid);
        map.put("trash", trash);
        map.put("updates", updates);
        map.put("items", items);
        putBaseFB(map);
        List<Map<String, Object>> lines = new ArrayList<>();
        if (orderItemEntityList != null) {
            for (OrderItemEntity line : orderItemEntityList) {
                lines.add(line.getHashFB());
            }
        }
        map.put("orderItemEntityList", lines);
        return map;
    }
}
