package com.fenvevo.base.analytics.observability

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * The text as a log value; a null or empty text is logged as empty.
 */
fun String?.observabilityStringValueOrEmpty(): LogParameterValue =
    if (this.isNullOrEmpty()) LogParameterValue.Empty else LogParameterValue.StringLiteral(this)
