package com.fenvevo.identity.auth.data.network.model

/**
 * Why an authorization (browser login or token exchange) failed. It is a Throwable so that it can
 * end a coroutine and reach the login flow's exception handler as it is.
 */
sealed class LoginFlowError(message: String) : Throwable(message) {

    /** Any failure that is neither a rejected token nor a network problem. */
    object GenericError : LoginFlowError("Authorization failed")

    /** The server refused the code or token, or answered without an access token. */
    object InvalidToken : LoginFlowError("Invalid or expired token")

    /** The auth server could not be reached. */
    object NetworkError : LoginFlowError("Auth server not reachable")
}
