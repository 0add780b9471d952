package cz.pelraren.pexeso.core.Entity.PragueAirport;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Header record of one airport sale: transaction number, date, amount in CZK, tax type ("DF" for
 * a duty-free sale with flight number and destination, "DP" otherwise). getSum() gives the line
 * written to the airport export file.
 */
public class Header {

    static final String SEPARATOR = ";";

    private String TRANS_NO;
    private Date TRANS_DATE;
    private BigDecimal SALE_AMT_CZK = BigDecimal.ZERO;
    private String TAX_TYPE;
    private String FLIGHT_NUM;
    private String FLIGHT_DESTIN;

    public Header() {
    }

    static String text(Object value) {
        if (value == null)
            return "";
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).toPlainString();
        return String.valueOf(value).replace(SEPARATOR, ",").replace("\n", " ");
    }

    /** The export line: H;TRANS_NO;TRANS_DATE;SALE_AMT_CZK;TAX_TYPE;FLIGHT_NUM;FLIGHT_DESTIN */
    public String getSum() {
        String date = TRANS_DATE == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(TRANS_DATE);
        return "H" + SEPARATOR + text(TRANS_NO) + SEPARATOR + date + SEPARATOR + text(SALE_AMT_CZK)
                + SEPARATOR + text(TAX_TYPE) + SEPARATOR + text(FLIGHT_NUM) + SEPARATOR + text(FLIGHT_DESTIN);
    }

    public String getTRANS_NO() {
        return TRANS_NO;
    }

    public void setTRANS_NO(String TRANS_NO) {
        this.TRANS_NO = TRANS_NO;
    }

    public Date getTRANS_DATE() {
        return TRANS_DATE;
    }

    public void setTRANS_DATE(Date TRANS_DATE) {
        this.TRANS_DATE = TRANS_DATE;
    }

    public BigDecimal getSALE_AMT_CZK() {
        return SALE_AMT_CZK;
    }

    public void setSALE_AMT_CZK(BigDecimal SALE_AMT_CZK) {
        this.SALE_AMT_CZK = SALE_AMT_CZK;
    }

    public String getTAX_TYPE() {
        return TAX_TYPE;
    }

    public void setTAX_TYPE(String TAX_TYPE) {
        this.TAX_TYPE = TAX_TYPE;
    }

    public String getFLIGHT_NUM() {
        return FLIGHT_NUM;
    }

    public void setFLIGHT_NUM(String FLIGHT_NUM) {
        this.FLIGHT_NUM = FLIGHT_NUM;
    }

    public String getFLIGHT_DESTIN() {
        return FLIGHT_DESTIN;
    }

    public void setFLIGHT_DESTIN(String FLIGHT_DESTIN) {
        this.FLIGHT_DESTIN = FLIGHT_DESTIN;
    }
}
