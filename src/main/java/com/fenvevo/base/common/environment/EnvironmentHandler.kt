package com.fenvevo.base.common.environment

/**
 * The server environment the module talks to.
 */
interface EnvironmentHandler {
    /** For example "production". */
    val environmentName: String
}
