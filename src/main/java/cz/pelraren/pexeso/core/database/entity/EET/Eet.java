package cz.pelraren.pexeso.core.database.entity.EET;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One EET (Czech electronic sales registration) message: the receipt figures it reports, the
 * signed envelope, the codes the tax office returned (fik, bkp, pkp) and whether it went out
 * (odeslano) and in which mode (production or playground).
 */
@DatabaseTable
public class Eet extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING, index = true)
    private String UUID;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean odeslano;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean canonizovano;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean production;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dateSended;

    @Expose
    @DatabaseField(dataType = DataType.LONG, defaultValue = "0")
    private long dateSent;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dateOfCreted;

    @Expose
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String envelope;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String fik;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String bkp;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String pkp;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String cUctenky;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dic;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dicpov;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String heslo;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String way;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double total;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double vat0base;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double vat1base;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double vat1;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double vat2base;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double vat2;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double vat3base;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, defaultValue = "0")
    private double vat3;

    public Eet() {
    }

    /**
     * The sent time as EET text ("yyyy-MM-dd'T'HH:mm:ssXXX"). Setting it also stores the same
     * instant as epoch milliseconds in column dateSent, which range queries and the raw purge
     * compare with; text that does not parse leaves dateSent as it was.
     */
    public void setDateSended(String dateSended) {
        this.dateSended = dateSended;
        if (dateSended != null) {
            try {
                this.dateSent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US).parse(dateSended).getTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The creation day as "yyyy-MM-dd" text is kept alongside (column dateOfCreted), so the day
     * look-up can match it with LIKE.
     */
    public void setDateOfCreted(String dateOfCreted) {
        this.dateOfCreted = dateOfCreted;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public boolean isOdeslano() {
        return odeslano;
    }

    public void setOdeslano(boolean odeslano) {
        this.odeslano = odeslano;
    }

    public boolean isCanonizovano() {
        return canonizovano;
    }

    public void setCanonizovano(boolean canonizovano) {
        this.canonizovano = canonizovano;
    }

    public boolean isProduction() {
        return production;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public String getDateSended() {
        return dateSended;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public String getDateOfCreted() {
        return dateOfCreted;
    }

    public String getEnvelope() {
        return envelope;
    }

    public void setEnvelope(String envelope) {
        this.envelope = envelope;
    }

    public String getFik() {
        return fik;
    }

    public void setFik(String fik) {
        this.fik = fik;
    }

    public String getBkp() {
        return bkp;
    }

    public void setBkp(String bkp) {
        this.bkp = bkp;
    }

    public String getPkp() {
        return pkp;
    }

    public void setPkp(String pkp) {
        this.pkp = pkp;
    }

    public String getcUctenky() {
        return cUctenky;
    }

    public void setcUctenky(String cUctenky) {
        this.cUctenky = cUctenky;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getDicpov() {
        return dicpov;
    }

    public void setDicpov(String dicpov) {
        this.dicpov = dicpov;
    }

    public String getHeslo() {
        return heslo;
    }

    public void setHeslo(String heslo) {
        this.heslo = heslo;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getVat0base() {
        return vat0base;
    }

    public void setVat0base(double vat0base) {
        this.vat0base = vat0base;
    }

    public double getVat1base() {
        return vat1base;
    }

    public void setVat1base(double vat1base) {
        this.vat1base = vat1base;
    }

    public double getVat1() {
        return vat1;
    }

    public void setVat1(double vat1) {
        this.vat1 = vat1;
    }

    public double getVat2base() {
        return vat2base;
    }

    public void setVat2base(double vat2base) {
        this.vat2base = vat2base;
    }

    public double getVat2() {
        return vat2;
    }

    public void setVat2(double vat2) {
        this.vat2 = vat2;
    }

    public double getVat3base() {
        return vat3base;
    }

    public void setVat3base(double vat3base) {
        this.vat3base = vat3base;
    }

    public double getVat3() {
        return vat3;
    }

    public void setVat3(double vat3) {
        this.vat3 = vat3;
    }
}
