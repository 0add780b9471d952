package cz.pelraren.pexeso.core.Entity;

import java.math.BigDecimal;

/**
 * One row of the calculator statistics: the turnover of one group (or of the items outside any
 * group) split by the VAT rates. Rate 3 is kept in the Vat4 fields by the callers; Vat3 is there
 * for a fourth rate. Every sum starts at zero so that the callers can add to it straight away.
 */
public class CalVatStats {

    private BigDecimal vat1 = BigDecimal.ZERO;
    private BigDecimal vat2 = BigDecimal.ZERO;
    private BigDecimal vat3 = BigDecimal.ZERO;
    private BigDecimal vat4 = BigDecimal.ZERO;

    private String vat1Name = "";
    private String vat2Name = "";
    private String vat3Name = "";
    private String vat4Name = "";

    public CalVatStats() {
    }

    public BigDecimal getVat1() {
        return vat1;
    }

    public void setVat1(BigDecimal vat1) {
        this.vat1 = vat1 == null ? BigDecimal.ZERO : vat1;
    }

    public BigDecimal getVat2() {
        return vat2;
    }

    public void setVat2(BigDecimal vat2) {
        this.vat2 = vat2 == null ? BigDecimal.ZERO : vat2;
    }

    public BigDecimal getVat3() {
        return vat3;
    }

    public void setVat3(BigDecimal vat3) {
        this.vat3 = vat3 == null ? BigDecimal.ZERO : vat3;
    }

    public BigDecimal getVat4() {
        return vat4;
    }

    public void setVat4(BigDecimal vat4) {
        this.vat4 = vat4 == null ? BigDecimal.ZERO : vat4;
    }

    public String getVat1Name() {
        return vat1Name;
    }

    public void setVat1Name(String vat1Name) {
        this.vat1Name = vat1Name;
    }

    public String getVat2Name() {
        return vat2Name;
    }

    public void setVat2Name(String vat2Name) {
        this.vat2Name = vat2Name;
    }

    public String getVat3Name() {
        return vat3Name;
    }

    public void setVat3Name(String vat3Name) {
        this.vat3Name = vat3Name;
    }

    public String getVat4Name() {
        return vat4Name;
    }

    public void setVat4Name(String vat4Name) {
        this.vat4Name = vat4Name;
    }

    /** Sum of all rates of this row. */
    public BigDecimal getTotal() {
        return vat1.add(vat2).add(vat3).add(vat4);
    }
}
