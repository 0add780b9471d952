package cz.pelraren.shared.repo.vat;

import java.math.BigDecimal;

/**
 * The VAT rates the calculator offers on its keys: 0 %, the reduced 12 % and the standard 21 %,
 * and 15 %, the fourth rate the calculator keeps (its third key and quick items sell it). Java
 * callers reach them as {@code VatManager.Companion.getVat0()}.
 */
public class VatManager {

    public static final Companion Companion = new Companion();

    private static final BigDecimal VAT_0 = BigDecimal.ZERO;
    private static final BigDecimal VAT_12 = new BigDecimal("12");
    private static final BigDecimal VAT_15 = new BigDecimal("15");
    private static final BigDecimal VAT_21 = new BigDecimal("21");

    public static final class Companion {

        private Companion() {
        }

        public BigDecimal getVat0() {
            return VAT_0;
        }

        public BigDecimal getVat12() {
            return VAT_12;
        }

        public BigDecimal getVat15() {
            return VAT_15;
        }

        public BigDecimal getVat21() {
            return VAT_21;
        }
    }
}
