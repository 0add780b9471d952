package cz.pelraren.pexeso.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A group of stock items.
 */
@DatabaseTable
public class StorageGroup extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String firebaseId;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    public StorageGroup() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("firebaseId", firebaseId);
        map.put("name", name);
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
        name = toStr(data.get("name"), name);
        readBaseFB(data);
    }
}
