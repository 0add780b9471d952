package cz.pelraren.pexeso.core.database.entity.trigema;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One line of a kitchen order: the price-list item, amount, note and whether it is prepared and
 * handed out (solved).
 */
@DatabaseTable
public class OrderItemEntity extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idOrder;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idPLI;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double amount;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String GIUD;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN_OBJ, defaultValue = "false")
    private Boolean solved = false;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN_OBJ, defaultValue = "false")
    private Boolean prepared = false;

    public OrderItemEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(int idOrder) {
        this.idOrder = idOrder;
    }

    public int getIdPLI() {
        return idPLI;
    }

    public void setIdPLI(int idPLI) {
        this.idPLI = idPLI;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getGIUD() {
        return GIUD;
    }

    public void setGIUD(String GIUD) {
        this.GIUD = GIUD;
    }

    public Boolean getSolved() {
        return solved;
    }

    public void setSolved(Boolean solved) {
        this.solved = solved;
    }

    public Boolean getPrepared() {
        return prepared;
    }

    public void setPrepared(Boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("idOrder", idOrder);
        map.put("idPLI", idPLI);
        map.put("amount", amount);
        map.put("name", name);
        map.put("note", note);
        map.put("GIUD", GIUD);
        map.put("solved", solved);
        map.put("prepared", prepared);
        putBaseFB(map);
        return map;
    }
}
