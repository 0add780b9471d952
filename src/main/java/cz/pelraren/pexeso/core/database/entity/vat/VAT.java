package cz.pelraren.pexeso.core.database.entity.vat;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.utils.api.AppType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * A VAT rate: its name and rate in percent.
 */
@DatabaseTable
public class VAT extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "mVatID")
    private int mVatID;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal vat = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idTax;

    public VAT() {
    }

    private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    /**
     * The Czech VAT coefficient for a rate in percent: rate / (100 + rate), rounded to four
     * places (21 gives 0.1736). Gross price times the coefficient is the VAT part.
     */
    public static BigDecimal calculateCoefficient(BigDecimal rate) {
        return rate.divide(ONE_HUNDRED.add(rate), 4, RoundingMode.HALF_UP);
    }

    /**
     * The VAT part of a gross amount at a rate in percent, computed without the rounded
     * coefficient: gross * rate / (100 + rate), to two places.
     */
    public static BigDecimal calculateVatNew(BigDecimal rate, BigDecimal gross) {
        return gross.multiply(rate).divide(ONE_HUNDRED.add(rate), 2, RoundingMode.HALF_UP);
    }

    /**
     * Coefficient of this rate (see calculateCoefficient).
     */
    public BigDecimal getCoefficient() {
        return calculateCoefficient(vat == null ? BigDecimal.ZERO : vat);
    }

    public static class Builder {
        private String name;
        private BigDecimal vat = BigDecimal.ZERO;
        private AppType appType;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder vat(BigDecimal vat) {
            this.vat = vat;
            return this;
        }

        public Builder appType(AppType appType) {
            this.appType = appType;
            return this;
        }

        public VAT build() {
            VAT result = new VAT();
            result.name = name;
            result.vat = vat;
            result.mAppType = appType;
            return result;
        }
    }

    public int getId() {
        return mVatID;
    }

    public void setId(int mVatID) {
        this.mVatID = mVatID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getVat() {
        return vat;
    }

    public void setVat(BigDecimal vat) {
        this.vat = vat;
    }

    public int getIdTax() {
        return idTax;
    }

    public void setIdTax(int idTax) {
        this.idTax = idTax;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("mVatID", mVatID);
        map.put("name", name);
        if (vat != null) {
            map.put("vat", vat.doubleValue());
        }
        map.put("idTax", idTax);
        putBaseFB(map);
        return map;
    }
}
