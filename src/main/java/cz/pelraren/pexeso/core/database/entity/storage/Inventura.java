package cz.pelraren.pexeso.core.database.entity.storage;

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
 * A stock-take: when it started and closed, by whom and which storage groups it covers
 * (idGroups, comma separated).
 */
@DatabaseTable
public class Inventura extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date created;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date closed;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idUser;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String idGroups;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean showReal;

    public Inventura() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getClosed() {
        return closed;
    }

    public void setClosed(Date closed) {
        this.closed = closed;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIdGroups() {
        return idGroups;
    }

    public void setIdGroups(String idGroups) {
        this.idGroups = idGroups;
    }

    public boolean isShowReal() {
        return showReal;
    }

    public void setShowReal(boolean showReal) {
        this.showReal = showReal;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        if (created != null) {
            map.put("created", sdf.format(created));
        }
        if (closed != null) {
            map.put("closed", sdf.format(closed));
        }
        map.put("idUser", idUser);
        map.put("note", note);
        map.put("idGroups", idGroups);
        map.put("showReal", showReal);
        putBaseFB(map);
        return map;
    }
}
