package cz.pelraren.shared.repo.vat;

import java.math.BigDecimal;

/**
 * A VAT rate as a calculator key shows it: the id of the stored rate, its name and its value in
 * percent.
 */
public class VatWrapper {

    private final int id;
    private final String name;
    private final BigDecimal value;

    public VatWrapper(int id, String name, BigDecimal value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getValue() {
        return value;
    }
}
