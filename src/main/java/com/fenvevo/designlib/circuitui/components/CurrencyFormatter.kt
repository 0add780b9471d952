package com.fenvevo.designlib.circuitui.components

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats amounts of one currency the way a locale writes them, without the currency symbol
 * (an amount field shows the symbol in front of or behind the number, see
 * [isCurrencyPlacedAtEnd]).
 */
class CurrencyFormatter @JvmOverloads constructor(
    val currency: Currency,
    val locale: Locale = Locale.getDefault()
) {

    /** Number of decimal places of the currency, for example 2 for CZK or EUR. */
    val decimalPlaces: Int = currency.defaultFractionDigits.coerceAtLeast(0)

    /** The symbol the locale uses for the currency, for example "Kč" or "€". */
    val currencySymbol: String = currency.getSymbol(locale)

    /** True when the locale writes the symbol after the number ("12,50 Kč"). */
    val isCurrencyPlacedAtEnd: Boolean = run {
        val formatted = NumberFormat.getCurrencyInstance(locale).apply { currency = this@CurrencyFormatter.currency }
            .format(1)
        formatted.trim().endsWith(currencySymbol) && !formatted.trim().startsWith(currencySymbol)
    }

    /**
     * The amount with the currency's decimal places and the locale's separators, for example
     * 1234.5 → "1 234,50" for Czech.
     */
    fun formatAmountDecimal(amount: BigDecimal): String {
        val format = NumberFormat.getNumberInstance(locale)
        if (format is DecimalFormat) {
            format.isGroupingUsed = true
        }
        format.minimumFractionDigits = decimalPlaces
        format.maximumFractionDigits = decimalPlaces
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(amount.setScale(decimalPlaces, RoundingMode.HALF_UP))
    }
}
