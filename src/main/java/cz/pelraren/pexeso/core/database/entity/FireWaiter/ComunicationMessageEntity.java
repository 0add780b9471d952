package cz.pelraren.pexeso.core.database.entity.FireWaiter;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One queued message for the FireWaiter link: the JSON payload to send.
 */
@DatabaseTable
public class ComunicationMessageEntity extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String data;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date created;

    public ComunicationMessageEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
