package cz.pelraren.pexeso.core.database.entity.Calculator;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A group of calculator macros (the class name keeps its historical spelling, which is also the
 * table name).
 */
@DatabaseTable
public class CalcutalorGroup extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean active;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int color;

    public CalcutalorGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("active", active);
        map.put("color", color);
        putBaseFB(map);
        return map;
    }
}
