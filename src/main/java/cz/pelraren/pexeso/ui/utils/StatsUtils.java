package cz.pelraren.pexeso.ui.utils;

import cz.pelraren.pexeso.core.Entity.ShiftCloseStats;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;

import java.math.BigDecimal;

/**
 * Helpers for the shift statistics.
 */
public class StatsUtils {

    private StatsUtils() {
    }

    /**
     * Adds one sent EET message to the EET totals of the shift: its total, the VAT of the basic
     * rate (21 %), of the first (15 %) and second (10 %) reduced rates, and the amount without
     * VAT.
     */
    public static ShiftCloseStats calculateEET(ShiftCloseStats stats, Eet eet) {
        if (stats == null) {
            stats = new ShiftCloseStats();
        }
        if (eet == null) {
            return stats;
        }
        stats.setEetVatTotal(add(stats.getEetVatTotal(), eet.getTotal()));
        stats.setEetVat21(add(stats.getEetVat21(), eet.getVat1()));
        stats.setEetVat15(add(stats.getEetVat15(), eet.getVat2()));
        stats.setEetVat10(add(stats.getEetVat10(), eet.getVat3()));
        stats.setEetVat0(add(stats.getEetVat0(), eet.getVat0base()));
        return stats;
    }

    private static BigDecimal add(BigDecimal sum, double value) {
        BigDecimal base = sum != null ? sum : BigDecimal.ZERO;
        return base.add(BigDecimal.valueOf(value));
    }
}
