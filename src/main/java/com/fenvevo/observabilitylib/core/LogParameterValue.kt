package com.fenvevo.observabilitylib.core

/**
 * A value attached to a logged event, exception or trace.
 */
sealed class LogParameterValue {

    /** The value as it is written to the log. */
    abstract val rawValue: Any

    data class StringLiteral(val value: String) : LogParameterValue() {
        override val rawValue: String get() = value
    }

    data class LongLiteral(val value: Long) : LogParameterValue() {
        override val rawValue: Long get() = value
    }

    /** No value: logged as an empty string. */
    object Empty : LogParameterValue() {
        override val rawValue: String get() = ""
    }
}
