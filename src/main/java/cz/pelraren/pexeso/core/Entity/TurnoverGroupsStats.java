package cz.pelraren.pexeso.core.Entity;

import java.math.BigDecimal;

/**
 * One line of a turnover-group report: a label (the localised total, or a VAT rate written as a
 * whole number followed by its figures) and its amount.
 */
public class TurnoverGroupsStats {

    private String name;
    private BigDecimal number = BigDecimal.ZERO;

    public TurnoverGroupsStats() {
    }

    public TurnoverGroupsStats(String name, BigDecimal number) {
        this.name = name;
        this.number = number == null ? BigDecimal.ZERO : number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getNumber() {
        return number;
    }

    public void setNumber(BigDecimal number) {
        this.number = number == null ? BigDecimal.ZERO : number;
    }
}
