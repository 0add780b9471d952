package com.fenvevo.migration

/**
 * How hard a failed migration attempt hit the merchant, which sets how long to wait before the
 * next automatic attempt: a SOFT failure (the merchant left the page) may be retried sooner than
 * a ROUGH one (the server or the login refused).
 *
 * @property backoffMillis the wait after one failure; it doubles with each further failure
 */
enum class MigrationTrialIntensity(val backoffMillis: Long) {
    SOFT(60L * 60L * 1000L),
    ROUGH(24L * 60L * 60L * 1000L)
}
