package cz.pelraren.pexeso.core.client.storage.entity.JAC;

import java.math.BigDecimal;

/**
 * Detail of a JAC "pay" action: the guest (GUID), the payment type ("cash", "card" or other),
 * the discount, the tip and the final sum.
 */
public class PayJACEntity {

    private String GUID;
    private String paymentType;
    private BigDecimal sale;
    private BigDecimal tips;
    private BigDecimal finalPayment;

    public String getGUID() {
        return GUID;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public BigDecimal getSale() {
        return sale;
    }

    public BigDecimal getTips() {
        return tips;
    }

    public BigDecimal getFinalPayment() {
        return finalPayment;
    }

}
