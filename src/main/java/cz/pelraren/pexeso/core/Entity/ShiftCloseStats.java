package cz.pelraren.pexeso.core.Entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;

/**
 * Figures of one closed work shift (gastro and shop modes): the shift total, the sum of each
 * enabled payment method in the order they were added, returns, discounts, cancellations, the
 * other-currency sum, the VAT breakdown and the EET sums.
 */
public class ShiftCloseStats {

    private WorkShift workShift;
    private BigDecimal workShiftTotal = BigDecimal.ZERO;
    private BigDecimal cancelled = BigDecimal.ZERO;
    private BigDecimal discount = BigDecimal.ZERO;
    private BigDecimal mVratka = BigDecimal.ZERO;
    private BigDecimal mHelpCurrecy = BigDecimal.ZERO;
    private Map<BillItem.PaymentMethod, BigDecimal> paymentMethods = new LinkedHashMap<>();
    private Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates = new LinkedHashMap<>();

    private BigDecimal eetVatTotal = BigDecimal.ZERO;
    private BigDecimal eetVat21 = BigDecimal.ZERO;
    private BigDecimal eetVat15 = BigDecimal.ZERO;
    private BigDecimal eetVat10 = BigDecimal.ZERO;
    private BigDecimal eetVat0 = BigDecimal.ZERO;

    public ShiftCloseStats() {
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /** Adds a payment method's sum; a method added twice keeps the sum of both. */
    public void addMethod(BillItem.PaymentMethod method, BigDecimal sum) {
        BigDecimal old = paymentMethods.get(method);
        paymentMethods.put(method, old == null ? nz(sum) : old.add(nz(sum)));
    }

    public Map<BillItem.PaymentMethod, BigDecimal> getPaymentMethods() {
        return paymentMethods;
    }

    public WorkShift getWorkShift() {
        return workShift;
    }

    public void setWorkShift(WorkShift workShift) {
        this.workShift = workShift;
    }

    public BigDecimal getWorkShiftTotal() {
        return workShiftTotal;
    }

    public void setWorkShiftTotal(BigDecimal workShiftTotal) {
        this.workShiftTotal = nz(workShiftTotal);
    }

    public BigDecimal getCancelled() {
        return cancelled;
    }

    public void setCancelled(BigDecimal cancelled) {
        this.cancelled = nz(cancelled);
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = nz(discount);
    }

    public BigDecimal getmVratka() {
        return mVratka;
    }

    public void setmVratka(BigDecimal mVratka) {
        this.mVratka = nz(mVratka);
    }

    public BigDecimal getmHelpCurrecy() {
        return mHelpCurrecy;
    }

    public void setmHelpCurrecy(BigDecimal mHelpCurrecy) {
        this.mHelpCurrecy = nz(mHelpCurrecy);
    }

    public Map<BigDecimal, TransactionUtils.WorkShiftVatRates> getVatRates() {
        return vatRates;
    }

    public void setVatRates(Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates) {
        this.vatRates = vatRates == null ? new LinkedHashMap<BigDecimal, TransactionUtils.WorkShiftVatRates>() : vatRates;
    }

    public BigDecimal getEetVatTotal() {
        return eetVatTotal;
    }

    public void setEetVatTotal(BigDecimal eetVatTotal) {
        this.eetVatTotal = nz(eetVatTotal);
    }

    public BigDecimal getEetVat21() {
        return eetVat21;
    }

    public void setEetVat21(BigDecimal eetVat21) {
        this.eetVat21 = nz(eetVat21);
    }

    public BigDecimal getEetVat15() {
        return eetVat15;
    }

    public void setEetVat15(BigDecimal eetVat15) {
        this.eetVat15 = nz(eetVat15);
    }

    public BigDecimal getEetVat10() {
        return eetVat10;
    }

    public void setEetVat10(BigDecimal eetVat10) {
        this.eetVat10 = nz(eetVat10);
    }

    public BigDecimal getEetVat0() {
        return eetVat0;
    }

    public void setEetVat0(BigDecimal eetVat0) {
        this.eetVat0 = nz(eetVat0);
    }
}
