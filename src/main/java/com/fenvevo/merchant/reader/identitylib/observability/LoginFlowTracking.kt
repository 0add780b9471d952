package com.fenvevo.merchant.reader.identitylib.observability

import android.os.Bundle

import com.fenvevo.analyticskit.Analytics

/**
 * The login's analytics events (as opposed to the flow measurements of [LoginFlowTracker]).
 */
object LoginFlowTracking {

    const val EVENT_LOGIN_SUCCESS = "login_success"
    const val EVENT_AUTH_MIGRATION_STARTED = "auth_migration_started"
    const val EVENT_AUTH_MIGRATION_CANCELED = "auth_migration_canceled"
    const val EVENT_AUTH_MIGRATION_SCREEN_PRESENTED = "auth_migration_screen_presented"
    const val EVENT_MAIN_SCREEN_AFTER_AUTH_MIGRATION = "main_screen_after_auth_migration"

    @JvmStatic
    fun trackLoginSuccess(analytics: Analytics, wasLastLoginOldLogin: Boolean) {
        analytics.trackEvent(EVENT_LOGIN_SUCCESS, Bundle().apply {
            putString("login_type", if (wasLastLoginOldLogin) "old_login" else "auth_login")
        })
    }

    @JvmStatic
    fun trackAuthMigrationStarted(analytics: Analytics) {
        analytics.trackEvent(EVENT_AUTH_MIGRATION_STARTED, Bundle())
    }

    @JvmStatic
    fun trackAuthMigrationCanceled(analytics: Analytics) {
        analytics.trackEvent(EVENT_AUTH_MIGRATION_CANCELED, Bundle())
    }

    @JvmStatic
    fun trackAuthMigrationScreenPresented(analytics: Analytics) {
        analytics.trackEvent(EVENT_AUTH_MIGRATION_SCREEN_PRESENTED, Bundle())
    }

    @JvmStatic
    fun trackMainScreenPresentationAfterAuthMigration(analytics: Analytics) {
        analytics.trackEvent(EVENT_MAIN_SCREEN_AFTER_AUTH_MIGRATION, Bundle())
    }
}
