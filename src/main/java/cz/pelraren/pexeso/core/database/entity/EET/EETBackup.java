package cz.pelraren.pexeso.core.database.entity.EET;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Backup copy of an EET envelope. The table is no longer created (onUpgrade drops it); the
 * handler still purges it by date.
 */
@DatabaseTable
public class EETBackup extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String uuid;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String envelope;

    public EETBackup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEnvelope() {
        return envelope;
    }

    public void setEnvelope(String envelope) {
        this.envelope = envelope;
    }
}
