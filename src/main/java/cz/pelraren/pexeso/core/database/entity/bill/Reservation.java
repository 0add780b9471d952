package cz.pelraren.pexeso.core.database.entity.bill;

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
 * A table reservation: the bill (table) and its button, the guest name and the time
 * ("yyyy:MM:dd:HH:mm"); past marks reservations that are over.
 */
@DatabaseTable
public class Reservation extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int mID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int BillID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int PropertiesID;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String nameOfTable;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String time;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean past;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date created = new Date();

    public Reservation() {
    }

    public int getmID() {
        return mID;
    }

    public void setmID(int mID) {
        this.mID = mID;
    }

    public int getBillID() {
        return BillID;
    }

    public void setBillID(int BillID) {
        this.BillID = BillID;
    }

    public int getPropertiesID() {
        return PropertiesID;
    }

    public void setPropertiesID(int PropertiesID) {
        this.PropertiesID = PropertiesID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOfTable() {
        return nameOfTable;
    }

    public void setNameOfTable(String nameOfTable) {
        this.nameOfTable = nameOfTable;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isPast() {
        return past;
    }

    public void setPast(boolean past) {
        this.past = past;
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
        map.put("mID", mID);
        map.put("BillID", BillID);
        map.put("PropertiesID", PropertiesID);
        map.put("name", name);
        map.put("nameOfTable", nameOfTable);
        map.put("time", time);
        map.put("past", past);
        if (created != null) {
            map.put("created", sdf.format(created));
        }
        putBaseFB(map);
        return map;
    }
}
