/*
 * Builds two log attributes from the environment and user providers: the server environment name
 * with its first character uppercased, and the business country code.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.observabilitylib.core.LogParameterValue

internal fun baseInfo(
    environmentHandler: EnvironmentHandler,
    userDetailsProvider: UserDetailsProvider,
): Map<String, LogParameterValue> {
    // Example: "staging" becomes "Staging"; an empty name stays empty under replaceFirstChar.
    return mapOf(
        "sumup.server.environment" to LogParameterValue.StringLiteral(
            environmentHandler.environmentName
                .replaceFirstChar { char: Char -> char.uppercase() },
        ),
        "sumup.merchant.country" to userDetailsProvider.businessCountryCode.observabilityStringValueOrEmpty(),
    )
}
