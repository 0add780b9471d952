package cz.pelraren.pexeso.core.database.entity.JAC;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;

/**
 * A JAC confirmation waiting to be posted: data is the JSON to send, idDb the id of the JAC event
 * it answers.
 */
@DatabaseTable
public class JACCounterBuffer extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idDb;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String data;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean processed;

    public JACCounterBuffer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdDb() {
        return idDb;
    }

    public void setIdDb(int idDb) {
        this.idDb = idDb;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
