package cz.pelraren.pexeso.core.database.entity.user;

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
 * A work shift. It is open while its end equals DEFAULT_END_TIME (the epoch).
 */
@DatabaseTable
public class WorkShift extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date start;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date end = DEFAULT_END_TIME;

    public WorkShift() {
    }

    /**
     * End of a shift that is still open.
     */
    public static final Date DEFAULT_END_TIME = new Date(0);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        if (start != null) {
            map.put("start", sdf.format(start));
        }
        if (end != null) {
            map.put("end", sdf.format(end));
        }
        putBaseFB(map);
        return map;
    }
}
