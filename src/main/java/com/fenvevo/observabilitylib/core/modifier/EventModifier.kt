package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Adds its parameters to every logged event.
 */
interface EventModifier {
    val parameters: Map<String, LogParameterValue>
}
