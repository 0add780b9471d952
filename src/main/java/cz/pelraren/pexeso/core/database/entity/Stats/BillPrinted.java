package cz.pelraren.pexeso.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A copy of a printed receipt or kitchen order, kept to print it again.
 */
@DatabaseTable
public class BillPrinted extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String printedBill;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String total;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean order;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean other;

    @Expose
    @DatabaseField(dataType = DataType.DATE)
    private Date date;

    public BillPrinted() {
    }

    /**
     * Separator between the stored lines of a printed bill; readers split on it.
     */
    public static final String LINE_SEPARATOR = "rtfdkerka3";

    /**
     * order true: a kitchen order ticket; false: a receipt.
     */
    public BillPrinted(String name, String printedBill, String total, boolean order) {
        this.name = name;
        this.printedBill = printedBill;
        this.total = total;
        this.order = order;
        this.date = new Date();
    }

    /**
     * The lines are joined with LINE_SEPARATOR.
     */
    public BillPrinted(String name, List<String> lines, String total, boolean order) {
        this(name, joinLines(lines), total, order);
    }

    private static String joinLines(List<String> lines) {
        StringBuilder builder = new StringBuilder();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                if (i > 0) {
                    builder.append(LINE_SEPARATOR);
                }
                builder.append(lines.get(i));
            }
        }
        return builder.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrintedBill() {
        return printedBill;
    }

    public void setPrintedBill(String printedBill) {
        this.printedBill = printedBill;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("printedBill", printedBill);
        map.put("total", total);
        map.put("order", order);
        map.put("other", other);
        if (date != null) {
            map.put("date", sdf.format(date));
        }
        putBaseFB(map);
        return map;
    }
}
