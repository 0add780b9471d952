package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

import com.fenvevo.identity.auth.data.network.model.LoginFlowError

/**
 * What SSOLoginViewModel tells its screen to do next.
 */
sealed class OnLoginAction {

    /** A login with the cached token has started. */
    object AutoLogin : OnLoginAction()

    /**
     * The login succeeded. [savePaxStoneSerial] stores the serial of a migrated PAX Stone reader
     * for the merchant.
     */
    class AutoLoginSucceeded(
        val isAutoLogin: Boolean,
        val savePaxStoneSerial: (String) -> Unit
    ) : OnLoginAction()

    /** The login with the token was refused or could not reach the server. */
    class AutoLoginErrorMessage(val error: LoginFlowError) : OnLoginAction()

    /** The authorization (browser login or token exchange) failed. */
    class LoginError(val error: LoginFlowError) : OnLoginAction()

    /** Carrying the old login over to the auth server failed. */
    object MigrationFailed : OnLoginAction()

    /** First SSO login of a merchant who last used the old login. */
    object FirstSSOLogin : OnLoginAction()

    /** The merchant came back to the login screen after logging out. */
    object Logout : OnLoginAction()

    object TerminalSDKTransparentAuthSuccess : OnLoginAction()

    object TerminalSDKTransparentAuthError : OnLoginAction()

    /** The pending payment initiation was cancelled; [result] is what the server answered. */
    class CancelUnauthenticatedPayment(val result: Any?) : OnLoginAction()
}
