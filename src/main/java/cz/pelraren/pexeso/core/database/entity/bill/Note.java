package cz.pelraren.pexeso.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A ready-made note text that can be attached to a bill item (for example "no ice").
 */
@DatabaseTable
public class Note extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note;

    public Note() {
    }

    /**
     * Firestore form of the note (note/{id}).
     */
    public Map<String, Object> getHash() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("note", note);
        putBaseFB(map);
        return map;
    }

    public static class Builder {
        private String note;

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public Note build() {
            Note result = new Note();
            result.note = note;
            return result;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
