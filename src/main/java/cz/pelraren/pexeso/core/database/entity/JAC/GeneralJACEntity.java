package cz.pelraren.pexeso.core.database.entity.JAC;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One JAC (online ordering) event as the server sends it; the id is the server id, the detail is
 * the JSON body of the event and handled marks events already acted on.
 */
@DatabaseTable
public class GeneralJACEntity extends DBTable implements Serializable {

    @Expose
    @DatabaseField(id = true, columnName = "id", dataType = DataType.INTEGER, defaultValue = "0")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String type;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String detail;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idCounter;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean handled;

    public GeneralJACEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getIdCounter() {
        return idCounter;
    }

    public void setIdCounter(int idCounter) {
        this.idCounter = idCounter;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
