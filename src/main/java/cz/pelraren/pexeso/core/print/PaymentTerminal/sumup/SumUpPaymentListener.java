/*
 * Callback pair that SumUp invokes once a checkout result arrives, either success or failure.
 */
package cz.pelraren.pexeso.core.print.PaymentTerminal.sumup;

public interface SumUpPaymentListener {

    public void successful();

    public void failed();
}
