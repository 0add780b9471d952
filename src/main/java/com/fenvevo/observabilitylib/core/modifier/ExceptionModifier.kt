package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Adds its parameters to every logged exception.
 */
interface ExceptionModifier {
    val parameters: Map<String, LogParameterValue>
}
