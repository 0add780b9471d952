package cz.pelraren.pexeso.core.database.entity.Terminals;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One message exchanged with the payment terminal (mPOS log); outGoing tells the direction.
 */
@DatabaseTable
public class mPOS extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String message;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean outGoing;

    public mPOS() {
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOutGoing() {
        return outGoing;
    }

    public void setOutGoing(boolean outGoing) {
        this.outGoing = outGoing;
    }
}
