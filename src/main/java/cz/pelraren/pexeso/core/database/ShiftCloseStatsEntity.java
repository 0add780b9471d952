package cz.pelraren.pexeso.core.database;

import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Figures gathered when a shift closes, for the shift report: the turnover per VAT rate.
 */
public class ShiftCloseStatsEntity {

    private Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates = new LinkedHashMap<>();

    public ShiftCloseStatsEntity() {
    }

    public Map<BigDecimal, TransactionUtils.WorkShiftVatRates> getVatRates() {
        return vatRates;
    }

    public void setVatRates(Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates) {
        this.vatRates = vatRates;
    }
}
