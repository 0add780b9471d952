package cz.pelraren.pexeso.core.database.entity.trigema;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;

/**
 * A hand-out (vydej) record of the order-display link, with the same state columns as OrderEntity.
 */
@DatabaseTable
public class VydejEntity extends DBTable implements Serializable {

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
    @DatabaseField(dataType = DataType.STRING)
    private String updates;

    public VydejEntity() {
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

    public String getUpdates() {
        return updates;
    }

    public void setUpdates(String updates) {
        this.updates = updates;
    }
}
