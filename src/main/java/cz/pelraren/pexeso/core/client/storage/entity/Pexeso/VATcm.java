package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

import java.math.BigDecimal;

/**
 * One VAT rate of the cloud price list.
 */
public class VATcm {

    private int id;
    private BigDecimal vat;

    public int getId() {
        return id;
    }

    public BigDecimal getVat() {
        return vat;
    }

}
