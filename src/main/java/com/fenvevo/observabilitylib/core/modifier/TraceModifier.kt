package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Adds its parameters to every recorded trace.
 */
interface TraceModifier {
    val parameters: Map<String, LogParameterValue>
}
