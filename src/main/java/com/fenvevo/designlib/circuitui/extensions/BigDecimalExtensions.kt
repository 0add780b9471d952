package com.fenvevo.designlib.circuitui.extensions

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The number this text holds; blank text is zero.
 *
 * @throws NumberFormatException for text that is not a number
 */
fun String.getBigDecimal(): BigDecimal =
    if (isBlank()) BigDecimal.ZERO else BigDecimal(trim())

/** This divided by [divisor], rounded half up to [scale] decimal places. */
fun BigDecimal.divideBigDecimal(divisor: BigDecimal, scale: Int): BigDecimal =
    divide(divisor, scale, RoundingMode.HALF_UP)

/** Equal in value, whatever the scale (1.5 equals 1.50). */
fun BigDecimal.isEquals(other: BigDecimal): Boolean = compareTo(other) == 0

/** Compares by value; a null other counts as zero. */
fun BigDecimal.compareToBigDecimal(other: BigDecimal?): Int = compareTo(other ?: BigDecimal.ZERO)
