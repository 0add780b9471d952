/*
 * Supplies carrier attributes to events, exceptions and traces by implementing all three modifier
 * interfaces with one parameters getter. On each access it asks the system TelephonyManager for
 * the network operator string, splits it into country and network codes, and adds the operator
 * name.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import android.telephony.TelephonyManager
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

internal class NetworkModifier @Inject constructor(
    @ApplicationContext private val context: Context,
) : EventModifier,
    ExceptionModifier,
    TraceModifier {

    override val parameters: Map<String, LogParameterValue>
        get() {
            // The safe cast gives null instead of throwing when the service is absent or of
            // another type, and every entry then passes null on to
            // observabilityStringValueOrEmpty. take(3) and drop(3) accept short strings: "26"
            // gives "26" and "".
            val telephonyManager = context.getSystemService(
                Context.TELEPHONY_SERVICE,
            ) as? TelephonyManager

            // Read on every access, so values follow the current network. networkOperator is the
            // three-digit MCC followed by the MNC, e.g. "26201" gives MCC "262" and MNC "01".
            return mapOf(
                "net.host.carrier.mcc"
                    to telephonyManager?.networkOperator?.take(3).observabilityStringValueOrEmpty(),
                "net.host.carrier.mnc"
                    to telephonyManager?.networkOperator?.drop(3).observabilityStringValueOrEmpty(),
                "net.host.carrier.name"
                    to telephonyManager?.networkOperatorName.observabilityStringValueOrEmpty(),
            )
        }
}
