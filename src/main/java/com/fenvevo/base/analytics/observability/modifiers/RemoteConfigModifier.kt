/*
 * Attaches the last successful remote config fetch time to events, exceptions and traces through
 * one parameters getter shared by all three modifier interfaces.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

internal class RemoteConfigModifier @Inject constructor(
    private val remoteConfig: RemoteConfig,
) : ExceptionModifier,
    EventModifier,
    TraceModifier {
    /**
     * The getter re-reads the time on every access, so entries reflect fetches made after
     * injection, and the millis stay numeric as a LongLiteral.
     */
    override val parameters: Map<String, LogParameterValue>
        get() {
            return mapOf(
                "firebase.remote_config_last_fetch_time" to
                    LogParameterValue.LongLiteral(remoteConfig.lastSuccessfulFetchTimeMillis()),
            )
        }
}
