package cz.pelraren.pexeso.core.Entity.PragueAirport;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cz.pelraren.pexeso.core.database.entity.vat.VAT;

/**
 * One sold item of an airport sale. The price is the gross unit price; the VAT given with it
 * yields the price without VAT. getSum() gives the line written to the airport export file.
 */
public class Sale {

    private String TRANS_NO;
    private String PROD_CODE;
    private String PROD_DESC;
    private String PROD_CATEG;
    private BigDecimal PROD_PRICE = BigDecimal.ZERO;
    private BigDecimal PROD_PRICE_NET = BigDecimal.ZERO;
    private String PROD_TAX;
    private BigDecimal PROD_QTY = BigDecimal.ZERO;
    private BigDecimal PROD_DISCOUNT = BigDecimal.ZERO;

    public Sale() {
    }

    /** S;TRANS_NO;PROD_CODE;PROD_DESC;PROD_CATEG;PROD_QTY;PROD_PRICE;PROD_PRICE_NET;PROD_TAX;PROD_DISCOUNT */
    public String getSum() {
        String s = Header.SEPARATOR;
        return "S" + s + Header.text(TRANS_NO) + s + Header.text(PROD_CODE) + s + Header.text(PROD_DESC) + s
                + Header.text(PROD_CATEG) + s + Header.text(PROD_QTY) + s + Header.text(PROD_PRICE) + s
                + Header.text(PROD_PRICE_NET) + s + Header.text(PROD_TAX) + s + Header.text(PROD_DISCOUNT);
    }

    public void setTRANS_NO(String TRANS_NO) {
        this.TRANS_NO = TRANS_NO;
    }

    public String getTRANS_NO() {
        return TRANS_NO;
    }

    public void setPROD_CODE(String PROD_CODE) {
        this.PROD_CODE = PROD_CODE;
    }

    public void setPROD_DESC(String PROD_DESC) {
        this.PROD_DESC = PROD_DESC;
    }

    public void setPROD_CATEG(String PROD_CATEG) {
        this.PROD_CATEG = PROD_CATEG;
    }

    /** Gross unit price and its VAT; the net price is gross / (1 + rate/100). */
    public void setPROD_PRICE(BigDecimal price, VAT vat) {
        this.PROD_PRICE = price == null ? BigDecimal.ZERO : price;
        BigDecimal net = this.PROD_PRICE;
        try {
            BigDecimal rate = vat.getVat();
            net = this.PROD_PRICE.multiply(BigDecimal.valueOf(100))
                    .divide(BigDecimal.valueOf(100).add(rate), 2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            // without a VAT rate the net price equals the gross price
        }
        this.PROD_PRICE_NET = net;
    }

    public void setPROD_TAX(String PROD_TAX) {
        this.PROD_TAX = PROD_TAX;
    }

    public void setPROD_QTY(BigDecimal PROD_QTY) {
        this.PROD_QTY = PROD_QTY;
    }

    public void setPROD_DISCOUNT(BigDecimal PROD_DISCOUNT) {
        this.PROD_DISCOUNT = PROD_DISCOUNT;
    }
}
