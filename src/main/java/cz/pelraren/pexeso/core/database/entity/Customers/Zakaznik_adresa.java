package cz.pelraren.pexeso.core.database.entity.Customers;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A delivery address of a customer; hlavni marks the main one.
 */
@DatabaseTable
public class Zakaznik_adresa extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    public static final String ZAKAZNIKID = "zakaznik_id";
    public static final String HLAVNI = "hlavni";

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int zakaznik_id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String ulice;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String cp;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String co;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String obec;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String psc;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean hlavni;

    public Zakaznik_adresa() {
    }

    /**
     * The address on one line as printed: "street no/orientation no, postcode town"; missing
     * parts are left out.
     */
    public String toStringForUser() {
        StringBuilder builder = new StringBuilder();
        if (ulice != null && !ulice.isEmpty()) {
            builder.append(ulice);
        }
        if (cp != null && !cp.isEmpty()) {
            builder.append(builder.length() > 0 ? " " : "").append(cp);
            if (co != null && !co.isEmpty()) {
                builder.append('/').append(co);
            }
        }
        StringBuilder town = new StringBuilder();
        if (psc != null && !psc.isEmpty()) {
            town.append(psc);
        }
        if (obec != null && !obec.isEmpty()) {
            town.append(town.length() > 0 ? " " : "").append(obec);
        }
        if (town.length() > 0) {
            builder.append(builder.length() > 0 ? ", " : "").append(town);
        }
        return builder.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZakaznik_id() {
        return zakaznik_id;
    }

    public void setZakaznik_id(int zakaznik_id) {
        this.zakaznik_id = zakaznik_id;
    }

    public String getUlice() {
        return ulice;
    }

    public void setUlice(String ulice) {
        this.ulice = ulice;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getObec() {
        return obec;
    }

    public void setObec(String obec) {
        this.obec = obec;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public boolean getHlavni() {
        return hlavni;
    }

    public void setHlavni(boolean hlavni) {
        this.hlavni = hlavni;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("zakaznik_id", zakaznik_id);
        map.put("ulice", ulice);
        map.put("cp", cp);
        map.put("co", co);
        map.put("obec", obec);
        map.put("psc", psc);
        map.put("hlavni", hlavni);
        putBaseFB(map);
        return map;
    }
}
