package com.fenvevo.merchant.reader.identitylib.observability

import android.os.Bundle
import android.os.SystemClock

import com.fenvevo.analyticskit.Analytics
import com.fenvevo.android.logging.Log

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Follows one login flow from start to result: which kind of login it is, how long the login
 * with the auth-server token and the auto login take, and how a migration from the old login
 * goes. Each finished step is sent as an analytics event.
 */
@Singleton
class LoginFlowTracker @Inject constructor(private val analytics: Analytics) {

    private var appAuthLoginStartedAt = 0L
    private var autoLoginStartedAt = 0L
    private var flowStartedAt = 0L

    fun logStartedFlow(wasLastLoginOldLogin: Boolean, isAutoLogin: Boolean) {
        flowStartedAt = SystemClock.elapsedRealtime()
        track(EVENT_FLOW_STARTED, Bundle().apply {
            putBoolean(PARAM_WAS_LAST_LOGIN_OLD_LOGIN, wasLastLoginOldLogin)
            putBoolean(PARAM_IS_AUTO_LOGIN, isAutoLogin)
        })
    }

    fun appAuthLoginStarted() {
        appAuthLoginStartedAt = SystemClock.elapsedRealtime()
    }

    /**
     * Sends the duration since [appAuthLoginStarted]; does nothing when no login was started.
     */
    fun appAuthLoginFinished(isError: Boolean) {
        if (appAuthLoginStartedAt == 0L) return
        val duration = SystemClock.elapsedRealtime() - appAuthLoginStartedAt
        appAuthLoginStartedAt = 0L
        track(EVENT_APP_AUTH_LOGIN, Bundle().apply {
            putBoolean(PARAM_IS_ERROR, isError)
            putLong(PARAM_DURATION_MS, duration)
        })
    }

    fun autoLoginStarted() {
        autoLoginStartedAt = SystemClock.elapsedRealtime()
        if (flowStartedAt == 0L) flowStartedAt = autoLoginStartedAt
    }

    /**
     * The result of the whole flow; a null error means success.
     */
    fun logFlowResult(
        isFirstLoginAfterSignup: Boolean,
        wasLastLoginOldLogin: Boolean,
        error: Throwable?,
        isAutoLogin: Boolean
    ) {
        val startedAt = if (isAutoLogin && autoLoginStartedAt != 0L) autoLoginStartedAt else flowStartedAt
        val bundle = Bundle().apply {
            putBoolean(PARAM_IS_SUCCESS, error == null)
            putBoolean(PARAM_FIRST_LOGIN_AFTER_SIGNUP, isFirstLoginAfterSignup)
            putBoolean(PARAM_WAS_LAST_LOGIN_OLD_LOGIN, wasLastLoginOldLogin)
            putBoolean(PARAM_IS_AUTO_LOGIN, isAutoLogin)
            if (error != null) {
                putString(PARAM_ERROR, error.javaClass.simpleName)
                putString(PARAM_ERROR_MESSAGE, error.message)
            }
            if (startedAt != 0L) {
                putLong(PARAM_DURATION_MS, SystemClock.elapsedRealtime() - startedAt)
            }
        }
        flowStartedAt = 0L
        autoLoginStartedAt = 0L
        track(EVENT_FLOW_RESULT, bundle)
    }

    fun logMigrationStarted() {
        track(EVENT_MIGRATION_STARTED, Bundle())
    }

    fun logMigrationPreAuthPagePresented() {
        track(EVENT_MIGRATION_PRE_AUTH_PAGE, Bundle())
    }

    fun logMigrationMainScreenPresented() {
        track(EVENT_MIGRATION_MAIN_SCREEN, Bundle())
    }

    /**
     * @param step where a failed migration stopped ("initialization", "get_hint", "auth",
     * "post_migration")
     */
    fun logMigrationResult(isSuccess: Boolean, step: String? = null, errorMessage: String? = null) {
        track(EVENT_MIGRATION_RESULT, Bundle().apply {
            putBoolean(PARAM_IS_SUCCESS, isSuccess)
            if (step != null) putString(PARAM_STEP, step)
            if (errorMessage != null) putString(PARAM_ERROR_MESSAGE, errorMessage)
        })
    }

    fun logRefactoredLogin(wasLastLoginOldLogin: Boolean) {
        track(EVENT_REFACTORED_LOGIN, Bundle().apply {
            putBoolean(PARAM_WAS_LAST_LOGIN_OLD_LOGIN, wasLastLoginOldLogin)
        })
    }

    fun logSSOLoginFlowCancel() {
        flowStartedAt = 0L
        appAuthLoginStartedAt = 0L
        track(EVENT_SSO_FLOW_CANCEL, Bundle())
    }

    fun logSignUpProcess(step: String) {
        track(EVENT_SIGN_UP, Bundle().apply { putString(PARAM_STEP, step) })
    }

    private fun track(event: String, bundle: Bundle) {
        Log.d(TAG, "$event $bundle")
        analytics.trackEvent(event, bundle)
    }

    companion object {
        private const val TAG = "LoginFlowTracker"

        const val EVENT_FLOW_STARTED = "login_flow_started"
        const val EVENT_FLOW_RESULT = "login_flow_result"
        const val EVENT_APP_AUTH_LOGIN = "login_app_auth"
        const val EVENT_MIGRATION_STARTED = "login_migration_started"
        const val EVENT_MIGRATION_PRE_AUTH_PAGE = "login_migration_pre_auth_page"
        const val EVENT_MIGRATION_MAIN_SCREEN = "login_migration_main_screen"
        const val EVENT_MIGRATION_RESULT = "login_migration_result"
        const val EVENT_REFACTORED_LOGIN = "login_refactored"
        const val EVENT_SSO_FLOW_CANCEL = "login_sso_flow_cancel"
        const val EVENT_SIGN_UP = "login_sign_up"

        private const val PARAM_IS_SUCCESS = "success"
        private const val PARAM_IS_ERROR = "error"
        private const val PARAM_ERROR = "error_type"
        private const val PARAM_ERROR_MESSAGE = "error_message"
        private const val PARAM_STEP = "step"
        private const val PARAM_DURATION_MS = "duration_ms"
        private const val PARAM_IS_AUTO_LOGIN = "auto_login"
        private const val PARAM_WAS_LAST_LOGIN_OLD_LOGIN = "was_last_login_old_login"
        private const val PARAM_FIRST_LOGIN_AFTER_SIGNUP = "first_login_after_signup"
    }
}
