package cz.pelraren.pexeso.core.database.entity.JAC;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A JAC post (order confirmation) not yet accepted by the server.
 */
@DatabaseTable
public class PostOrderJacEntity extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String data;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String type;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date date;

    public PostOrderJacEntity() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
