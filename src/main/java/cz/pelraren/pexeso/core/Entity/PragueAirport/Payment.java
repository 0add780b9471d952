package cz.pelraren.pexeso.core.Entity.PragueAirport;

import java.math.BigDecimal;

/**
 * Payment record of an airport sale: amount, currency code, exchange rate and payment method.
 * getSum() gives the line written to the airport export file.
 */
public class Payment {

    private String TRANS_NO;
    private String PAY_AMOUNT;
    private String PAY_CURRENCY;
    private BigDecimal PAY_EXCH_RATE = BigDecimal.ONE;
    private String PAY_TYPE;

    public Payment() {
    }

    /** P;TRANS_NO;PAY_TYPE;PAY_AMOUNT;PAY_CURRENCY;PAY_EXCH_RATE */
    public String getSum() {
        String s = Header.SEPARATOR;
        return "P" + s + Header.text(TRANS_NO) + s + Header.text(PAY_TYPE) + s + Header.text(PAY_AMOUNT) + s
                + Header.text(PAY_CURRENCY) + s + Header.text(PAY_EXCH_RATE);
    }

    public void setTRANS_NO(String TRANS_NO) {
        this.TRANS_NO = TRANS_NO;
    }

    public void setPAY_AMOUNT(String PAY_AMOUNT) {
        this.PAY_AMOUNT = PAY_AMOUNT;
    }

    public void setPAY_CURRENCY(String PAY_CURRENCY) {
        this.PAY_CURRENCY = PAY_CURRENCY;
    }

    public void setPAY_EXCH_RATE(BigDecimal PAY_EXCH_RATE) {
        this.PAY_EXCH_RATE = PAY_EXCH_RATE;
    }

    public void setPAY_TYPE(String PAY_TYPE) {
        this.PAY_TYPE = PAY_TYPE;
    }
}
