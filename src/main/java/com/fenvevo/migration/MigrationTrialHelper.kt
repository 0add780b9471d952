package com.fenvevo.migration

import android.content.SharedPreferences

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Remembers the attempts to carry a merchant of the old login over to the SSO login, so a
 * failing migration is not forced on every start: after a failure the next attempt waits for the
 * failure's backoff, doubled for each further failure (at most [MAX_BACKOFF_MULTIPLIER] times).
 */
@Singleton
class MigrationTrialHelper @Inject constructor(private val preferences: SharedPreferences) {

    fun recordSuccessfulTrial() {
        preferences.edit()
            .putBoolean(KEY_MIGRATED, true)
            .remove(KEY_FAILED_COUNT)
            .remove(KEY_LAST_FAILURE)
            .remove(KEY_LAST_INTENSITY)
            .apply()
    }

    fun recordFailedTrial(failureTimeMillis: Long, migrationTrialIntensity: MigrationTrialIntensity) {
        preferences.edit()
            .putInt(KEY_FAILED_COUNT, getFailedTrialCount() + 1)
            .putLong(KEY_LAST_FAILURE, failureTimeMillis)
            .putString(KEY_LAST_INTENSITY, migrationTrialIntensity.name)
            .apply()
    }

    fun isMigrated(): Boolean = preferences.getBoolean(KEY_MIGRATED, false)

    fun getFailedTrialCount(): Int = preferences.getInt(KEY_FAILED_COUNT, 0)

    /**
     * True when no migration has succeeded yet and the backoff after the last failure is over.
     */
    fun canTryMigration(nowMillis: Long = System.currentTimeMillis()): Boolean {
        if (isMigrated()) return false
        val failures = getFailedTrialCount()
        if (failures == 0) return true
        val intensity = preferences.getString(KEY_LAST_INTENSITY, null)
            ?.let { name -> MigrationTrialIntensity.values().firstOrNull { it.name == name } }
            ?: MigrationTrialIntensity.ROUGH
        val multiplier = 1L shl (failures - 1).coerceAtMost(MAX_BACKOFF_MULTIPLIER)
        val lastFailure = preferences.getLong(KEY_LAST_FAILURE, 0L)
        return nowMillis - lastFailure >= intensity.backoffMillis * multiplier
    }

    companion object {
        const val MAX_BACKOFF_MULTIPLIER = 4

        private const val KEY_MIGRATED = "migration.auth.migrated"
        private const val KEY_FAILED_COUNT = "migration.auth.failed_count"
        private const val KEY_LAST_FAILURE = "migration.auth.last_failure_millis"
        private const val KEY_LAST_INTENSITY = "migration.auth.last_intensity"
    }
}
