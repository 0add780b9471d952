package cz.pelraren.pexeso.core.database.entity.CyberDog;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One command for the CyberDog drink dispenser: the order it belongs to, its payload and whether
 * it has been processed. The column name order is an SQL keyword; ORMLite quotes it.
 */
@DatabaseTable
public class CDCom extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String order;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String data;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean procesed;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date created;

    public CDCom() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isProcesed() {
        return procesed;
    }

    public void setProcesed(boolean procesed) {
        this.procesed = procesed;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("order", order);
        map.put("data", data);
        map.put("procesed", procesed);
        if (created != null) {
            map.put("created", sdf.format(created));
        }
        putBaseFB(map);
        return map;
    }
}
