package cz.pelraren.pexeso.core.database.entity.Customers;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A customer of the customer module. The address, phone and card lists are not columns: they live
 * in their own tables (zakaznik_id = id) and AppStorage.getZakaznik fills them in.
 */
@DatabaseTable
public class Zakaznik extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    public static final String ID_CP = "idcp";
    public static final String JMENO = "jmeno";
    public static final String PRIJMENI = "prijmeni";

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int idcp;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String guid;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String jmeno;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String prijmeni;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String email;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String ic;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dic;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String datum_narozeni;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String datum_add;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String datum_upd;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String poznamka;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String foto;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int id_skupina;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int bonus;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int kredit;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean debet;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int max_debet;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double paid;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int visites;

    private List<Zakaznik_adresa> address_list;

    private List<Zakaznik_telefon> phone_list;

    private List<Zakaznik_karta> card_list;

    public Zakaznik() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdcp() {
        return idcp;
    }

    public void setIdcp(int idcp) {
        this.idcp = idcp;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getJmeno() {
        return jmeno;
    }

    public void setJmeno(String jmeno) {
        this.jmeno = jmeno;
    }

    public String getPrijmeni() {
        return prijmeni;
    }

    public void setPrijmeni(String prijmeni) {
        this.prijmeni = prijmeni;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getDatum_narozeni() {
        return datum_narozeni;
    }

    public void setDatum_narozeni(String datum_narozeni) {
        this.datum_narozeni = datum_narozeni;
    }

    public String getDatum_add() {
        return datum_add;
    }

    public void setDatum_add(String datum_add) {
        this.datum_add = datum_add;
    }

    public String getDatum_upd() {
        return datum_upd;
    }

    public void setDatum_upd(String datum_upd) {
        this.datum_upd = datum_upd;
    }

    public String getPoznamka() {
        return poznamka;
    }

    public void setPoznamka(String poznamka) {
        this.poznamka = poznamka;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public int getId_skupina() {
        return id_skupina;
    }

    public void setId_skupina(int id_skupina) {
        this.id_skupina = id_skupina;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getKredit() {
        return kredit;
    }

    public void setKredit(int kredit) {
        this.kredit = kredit;
    }

    public boolean isDebet() {
        return debet;
    }

    public void setDebet(boolean debet) {
        this.debet = debet;
    }

    public int getMax_debet() {
        return max_debet;
    }

    public void setMax_debet(int max_debet) {
        this.max_debet = max_debet;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public int getVisites() {
        return visites;
    }

    public void setVisites(int visites) {
        this.visites = visites;
    }

    public List<Zakaznik_adresa> getAddress_list() {
        return address_list;
    }

    public void setAddress_list(List<Zakaznik_adresa> address_list) {
        this.address_list = address_list;
    }

    public List<Zakaznik_telefon> getPhone_list() {
        return phone_list;
    }

    public void setPhone_list(List<Zakaznik_telefon> phone_list) {
        this.phone_list = phone_list;
    }

    public List<Zakaznik_karta> getCard_list() {
        return card_list;
    }

    public void setCard_list(List<Zakaznik_karta> card_list) {
        this.card_list = card_list;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("idcp", idcp);
        map.put("guid", guid);
        map.put("jmeno", jmeno);
        map.put("prijmeni", prijmeni);
        map.put("email", email);
        map.put("ic", ic);
        map.put("dic", dic);
        map.put("datum_narozeni", datum_narozeni);
        map.put("datum_add", datum_add);
        map.put("datum_upd", datum_upd);
        map.put("poznamka", poznamka);
        map.put("foto", foto);
        map.put("id_skupina", id_skupina);
        map.put("bonus", bonus);
        map.put("kredit", kredit);
        map.put("debet", debet);
        map.put("max_debet", max_debet);
        map.put("paid", paid);
        map.put("visites", visites);
        putBaseFB(map);
        return map;
    }
}
