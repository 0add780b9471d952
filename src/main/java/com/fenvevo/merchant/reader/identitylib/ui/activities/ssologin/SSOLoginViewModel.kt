/*
 * Runs the sign-in screen's login logic and reports each outcome as an OnLoginAction on a single
 * LiveData that the activity observes. It supports four ways in: auto login with AuthManager's
 * cached token, interactive authorization, migration from stored legacy credentials, and a
 * transparent Terminal SDK login with an affiliate token. Interactive and migration flows end in
 * finalizeLogin, which passes the returned token to doAutoLoginWithAccessToken. That method's RPC
 * reply then reaches onAutoLoginSuccess or one of the auto-login error handlers. The flags
 * isAutoLogin, isMigrationInProgress and isFirstLoginAfterSignup are shared by every handler, and
 * they decide whether a failure becomes a login error or a migration failure and what gets
 * tracked. The nested Factory builds the view model from injected dependencies.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider

import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.util.SingleLiveEvent
import com.fenvevo.base.network.model.ApiResponse
import com.fenvevo.identity.auth.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.data.network.model.LoginFlowError
import com.fenvevo.identity.auth.manager.AuthManager
import com.fenvevo.identity.auth.tracking.IdentityObservabilityLogger
import com.fenvevo.merchant.reader.ReaderModuleCoreState
import com.fenvevo.merchant.reader.identitylib.event.AuthLoginSuccessEvent
import com.fenvevo.merchant.reader.identitylib.event.LoginConfigurationEvent
import com.fenvevo.merchant.reader.identitylib.event.LoginErrorEvent
import com.fenvevo.merchant.reader.identitylib.event.PrepareForRegularLoginEvent
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager
import com.fenvevo.merchant.reader.identitylib.managers.PaxStoneMigrationPreferencesManager
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.identitylib.network.rpcActions.rpcActionLoginWithAccessToken
import com.fenvevo.merchant.reader.identitylib.network.rpcEvents.rpcEventLogin
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracking
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel
import com.fenvevo.merchant.reader.network.rpcReaderManager
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase
import com.fenvevo.migration.MigrationTrialHelper
import com.fenvevo.migration.MigrationTrialIntensity
import com.fenvevo.observabilitylib.core.LogParameterValue

import javax.inject.Inject

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * configProvider is not stored as a property; it is read once, for isSDK, while the instance is
 * built.
 */
class SSOLoginViewModel(
    private val analytics: Analytics,
    private val identityObservabilityLogger: IdentityObservabilityLogger,
    private val identityPreferencesManager: IdentityPreferencesManager,
    private val paxStoneMigrationPreferencesManager: PaxStoneMigrationPreferencesManager,
    private val readerConfigurationModel: ReaderConfigurationModel,
    private val identityModel: IdentityModel,
    private val remoteConfig: RemoteConfig,
    private val loginFlowTracker: LoginFlowTracker,
    private val authManager: AuthManager,
    private val cancelConsentUnauthenticatedUseCase: CancelConsentUnauthenticatedUseCase,
    private val loginMigrationTrialHelper: MigrationTrialHelper,
    private val rpcReaderManager: rpcReaderManager,
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val firebaseWrapper: FirebaseWrapper,
    private val affiliateModel: AffiliateModel,
    configProvider: ConfigProvider,
    private val eventBusWrapper: EventBusWrapper
) : ViewModel() {

    /**
     * Holds an authorization result until finalizeInterruptedLogin consumes it and sets it back to
     * null; if it is still null then, the null-data error path runs.
     */
    var authData: Intent? = null

    /**
     * Set to true only at the end of onAutoLoginSuccess and cleared by
     * handleReturningToLoginAfterLogout, so a Logout action is sent at most once per completed
     * login.
     */
    private var isLoginCompleted = false

    /**
     * Starts true and is set to false only in initLogin when AuthManager is not yet authenticated;
     * nothing here sets it back to true, so a later login in the same instance is still tracked as
     * interactive.
     */
    private var isAutoLogin = true
    /**
     * Set by migrateToAuthFlow and never cleared here; once it is true, every error handler calls
     * handleMigrationFailure instead of reporting a LoginFlowError.
     */
    private var isMigrationInProgress = false

    /**
     * Installed on the coroutines launched by initAuthorization and migrateToAuthFlow, so any
     * uncaught exception from AuthManager ends up in handleInitAuthorizationError.
     */
    private val showAuthHandler =
        CoroutineExceptionHandler { _, exception ->
            handleInitAuthorizationError(exception)
        }

    /**
     * Written only through sendAction, which uses postValue, so RPC and AuthManager callbacks can
     * emit actions from any thread.
     */
    private val mutableOnLoginAction = SingleLiveEvent<OnLoginAction>()

    val onLoginAction: LiveData<OnLoginAction> =
        mutableOnLoginAction

    /**
     * Read once when the instance is built; a login that completes later does not change this
     * value.
     */
    val isLoggedIn: Boolean = identityModel.isLoggedIn
    val isSDK: Boolean = configProvider.isSdk

    //region isFirstLoginAfterSignup
    private var isFirstLoginAfterSignup: Boolean = false

    /**
     * Controls the "signup_auto_start" and "signup_auto_ok" sign-up logs and is passed into every
     * logFlowResult call made from instance state.
     */
    fun isFirstLoginAfterSignup(): Boolean {
        return isFirstLoginAfterSignup
    }

    /**
     * Must be set before initAutoLogin or finalizeLogin runs for the sign-up logs to fire.
     */
    fun setFirstLoginAfterSignup(isFirstLoginAfterSignup: Boolean) {
        this.isFirstLoginAfterSignup = isFirstLoginAfterSignup
    }
    //endregion

    // region: isStartedByAffiliate
    private var isStartedByAffiliate = false

    /**
     * When true, doAutoLoginWithAccessToken skips posting PrepareForRegularLoginEvent.
     */
    fun isStartedByAffiliate() = isStartedByAffiliate

    /**
     * Has to be called before the login starts, because doAutoLoginWithAccessToken reads the flag
     * at the start of its work.
     */
    fun setStartedByAffiliate(startedByAffiliate: Boolean) {
        isStartedByAffiliate = startedByAffiliate
    }
    // endregion

    // region: wasLastLoginOldLogin
    val wasLastLoginOldLogin: Boolean
        get() = identityPreferencesManager.wasLastLoginOldLogin
    // endregion

    private fun doAutoLoginWithAccessToken(accessToken: String) {
        // Only logins that were not started by an affiliate announce a regular login on the event
        // bus.
        if (!isStartedByAffiliate) {
            eventBusWrapper.postEvent(PrepareForRegularLoginEvent())
        }

        // Paired with appAuthLoginFinished, which the error handlers call and the success handler
        // calls only for interactive logins.
        loginFlowTracker.appAuthLoginStarted()

        // The reply goes to AutoLoginHandler: success hands the event's resultObject to
        // onAutoLoginSuccess, and the two failure callbacks go to onAutoLoginError and
        // onAutoLoginErrorMessage.
        rpcReaderManager.postAction(
            rpcActionLoginWithAccessToken(accessToken),
            true,
            null,
            AutoLoginHandler(
                { rpcLoginEvent -> onAutoLoginSuccess(rpcLoginEvent.resultObject) },
                ::onAutoLoginError,
                ::onAutoLoginErrorMessage
            )
        )
        // Both preference flags are written right after the RPC is posted, without waiting for the
        // reply, so they say "new auth login" even when that login later fails.
        identityPreferencesManager.setWasLastLoginOldLogin(false)
        identityPreferencesManager.setWasLastLoginNewAuthLogin(true)
    }

    /**
     * Sends the same access-token RPC as auto login but with its own handler and an extra trailing
     * false argument; failures here never touch migration state, preferences or LoginFlowError
     * reporting.
     */
    private fun doTerminalSDKTransparentAuth(accessToken: String) {
        rpcReaderManager.postAction(
            rpcActionLoginWithAccessToken(accessToken),
            true,
            null,
            AutoLoginHandler(
                ::onTerminalSDKTransparentAuthSuccess,
                {
                    // The IO-error flag is ignored; network and server failures produce the same
                    // action.
                    sendAction(OnLoginAction.TerminalSDKTransparentAuthError)
                    logCubeLoginError()
                },
                { _, _, _, _ ->
                    // A refusal the server explains ends the login the same way.
                    sendAction(OnLoginAction.TerminalSDKTransparentAuthError)
                    logCubeLoginError()
                }
            ),
            false
        )
    }

    /**
     * onAutoLoginSuccess calls this before it stores the newly returned country, so the country
     * passed here is the one saved in preferences before that call.
     */
    private fun fetchActivationCode() {
        readerConfigurationModel.fetchActivationCode(
            identityPreferencesManager.getCountry(),
            rpcReaderManager,
            remoteConfig,
            readerPreferencesManager
        )
    }

    /**
     * Suspends until AuthManager answers; the ApiResponse it returns is then passed to
     * handleAuthHintResponse.
     */
    private suspend fun getAuthHint(
        legacyToken: String,
        emailAddress: String,
        hashedPassword: String
    ) = authManager.getMigrationHint(legacyToken, emailAddress, hashedPassword)

    /**
     * Every non-migration failure in this class funnels through here, which wraps the error in a
     * LoginError action for the activity.
     */
    fun handleAuthenticationFlowError(loginFlowError: LoginFlowError) {
        sendAction(OnLoginAction.LoginError(loginFlowError))
    }

    private suspend fun handleAuthHintResponse(
        activity: SSOLoginActivity,
        hintResponse: ApiResponse<PreAuthResponse>,
    ) {
        // Success opens the migration page using the server's hint; Error records the "get_hint"
        // step with the server message and ends the migration as failed.
        when (hintResponse) {
            is ApiResponse.Success -> showMigration(activity, hintResponse.data.hint)
            is ApiResponse.Error -> {
                loginFlowTracker.logMigrationResult(
                    isSuccess = false,
                    step = "get_hint",
                    errorMessage = hintResponse.message
                )
                handleMigrationFailure()
            }
        }
    }

    /**
     * While a migration is running the specific error is dropped and only MigrationFailed is sent;
     * otherwise the error is both shown and logged.
     */
    private fun handleFinalizeLoginError(error: LoginFlowError) {
        if (isMigrationInProgress) {
            handleMigrationFailure()
        } else {
            handleAuthenticationFlowError(error)
            loginFlowTracker.logFlowResult(
                isFirstLoginAfterSignup,
                wasLastLoginOldLogin = true,
                error,
                isAutoLogin
            )
        }
    }

    /**
     * A null token is reported as InvalidToken without checking for a migration, so during a
     * migration this case shows a login error rather than MigrationFailed.
     */
    private fun handleFinalizeLoginSuccess(accessToken: String?) {
        if (accessToken == null) {
            handleAuthenticationFlowError(LoginFlowError.InvalidToken)
            loginFlowTracker.logFlowResult(
                isFirstLoginAfterSignup,
                wasLastLoginOldLogin = true,
                LoginFlowError.InvalidToken,
                isAutoLogin
            )
        } else {
            doAutoLoginWithAccessToken(accessToken)
        }
    }

    /**
     * The NullPointerException is only created to be logged and tracked, never thrown; the user
     * sees GenericError.
     */
    private fun handleFinalizeLoginWithNullData() {
        if (isMigrationInProgress) {
            handleMigrationFailure()
        } else {
            val e = NullPointerException("Null data is sent to Finalize Login")
            loginFlowTracker.logFlowResult(
                isFirstLoginAfterSignup,
                wasLastLoginOldLogin = true,
                error = e,
                isAutoLogin
            )
            identityObservabilityLogger.logException("authentication", e)
            handleAuthenticationFlowError(LoginFlowError.GenericError)
        }
    }

    /**
     * A throwable that is already a LoginFlowError is reported unchanged. Any other type, for
     * example an IOException thrown by showAuthorization, fails the cast, gets logged wrapped in a
     * new Throwable, and is reported as GenericError.
     */
    internal fun handleInitAuthorizationError(throwable: Throwable) {
        if (isMigrationInProgress) {
            handleMigrationFailure()
        } else {
            try {
                val loginFlowError = throwable as LoginFlowError
                handleAuthenticationFlowError(loginFlowError)
                loginFlowTracker.logFlowResult(
                    isFirstLoginAfterSignup,
                    wasLastLoginOldLogin = true,
                    loginFlowError,
                    isAutoLogin
                )
            } catch (ex: ClassCastException) {
                identityObservabilityLogger.logException(
                    "authorization",
                    Throwable("Couldn't cast to LoginFlowError", throwable)
                )
                handleAuthenticationFlowError(LoginFlowError.GenericError)
                loginFlowTracker.logFlowResult(
                    isFirstLoginAfterSignup,
                    wasLastLoginOldLogin = true,
                    LoginFlowError.GenericError,
                    isAutoLogin
                )
            }
        }
    }

    /**
     * The failed trial is recorded before MigrationFailed is sent, so whatever observes the action
     * sees the updated trial history.
     */
    private fun handleMigrationFailure() {
        recordMigrationFailedTrial()
        sendAction(OnLoginAction.MigrationFailed)
    }

    private fun logCubeLoginError() {
        // Used by both the auto-login and the Terminal SDK failure paths to log an unsuccessful
        // login result.
        identityObservabilityLogger.logLoginResult(false)
        identityObservabilityLogger.logLoginMobileSteps(isAutoLogin, "cubeLogin", null, false, true)
    }

    private fun onAutoLoginError(isIOError: Boolean) {
        // Called in both branches, so the app-auth timing is closed whether or not a migration is
        // running.
        loginFlowTracker.appAuthLoginFinished(true)
        if (isMigrationInProgress) {
            handleMigrationFailure()
            loginFlowTracker.logMigrationResult(isSuccess = false, step = "post_migration")
        } else {
            // In the ordinary path, the stored merchant code and country are cleared so a failed
            // token does not keep pointing at the last merchant.
            logCubeLoginError()
            eventBusWrapper.postEvent(LoginErrorEvent())

            identityPreferencesManager.setLastLoggedInMerchantCode(null)
            identityPreferencesManager.setCountry(null)

            // For an IO failure no LoginError action is sent; the activity only hears about it
            // through LoginErrorEvent on the event bus.
            if (!isIOError) {
                handleAuthenticationFlowError(LoginFlowError.GenericError)
            }
        }
    }

    /**
     * Only isIOError is used, choosing NetworkError or GenericError; the error code and both
     * messages are ignored, and unlike onAutoLoginError, stored preferences are kept.
     */
    private fun onAutoLoginErrorMessage(
        errorCode: Int,
        errorMessage: String,
        userReadableErrorMessage: String,
        isIOError: Boolean
    ) {
        loginFlowTracker.appAuthLoginFinished(true)

        if (isMigrationInProgress) {
            loginFlowTracker.logMigrationResult(isSuccess = false, step = "post_migration")
            handleMigrationFailure()
        } else {
            val loginFlowError =
                if (isIOError) {
                    LoginFlowError.NetworkError
                } else {
                    LoginFlowError.GenericError
                }
            // Sent as AutoLoginErrorMessage, not LoginError, so the activity can handle
            // server-explained refusals separately.
            sendAction(OnLoginAction.AutoLoginErrorMessage(loginFlowError))
        }
    }

    private fun onAutoLoginSuccess(jsonObject: JSONObject) {
        // The identity model must process the reply first, because merchantCode,
        // businessCountryCode and the other fields read later in this method come from it.
        identityModel.processEvent(jsonObject)
        identityModel.setIsLoggedInWithAuth(true)
        eventBusWrapper.postEvent(AuthLoginSuccessEvent(jsonObject))
        readerConfigurationModel.processEvent(jsonObject)
        // This runs before setCountry below, so it fetches with the country stored before this
        // login.
        fetchActivationCode()

        if (isFirstLoginAfterSignup) {
            loginFlowTracker.logSignUpProcess("signup_auto_ok")
        }

        LoginFlowTracking.trackLoginSuccess(analytics, wasLastLoginOldLogin = true)
        // Only interactive logins close the app-auth timing here; the auto-login paths open it but
        // close it only on failure.
        if (!isAutoLogin) {
            loginFlowTracker.appAuthLoginFinished(false)
        }
        loginFlowTracker.logFlowResult(
            isFirstLoginAfterSignup,
            wasLastLoginOldLogin = true,
            error = null,
            isAutoLogin
        )

        // Read after processEvent, so the crash-reporting identifier is the merchant that just
        // logged in.
        val merchantCode = identityModel.merchantCode
        firebaseWrapper.setUserIdentifier(merchantCode)

        identityPreferencesManager.setLastLoggedInMerchantCode(identityModel.merchantCode)
        identityPreferencesManager.setCountry(identityModel.businessCountryCode)
        // Stamps the moment the access token was last confirmed by a successful login.
        identityPreferencesManager.setLastAccessTokenSuccessfulCheckTimeMillis(
            System.currentTimeMillis()
        )
        // Only auto logins record the previously logged-in merchant.
        if (isAutoLogin) identityPreferencesManager.setPreviouslyLoggedInMerchant(
            identityModel.merchantCode
        )

        identityObservabilityLogger.logLoginResult(true)
        identityObservabilityLogger.logLoginMobileSteps(
            isAutoLogin,
            LogParameterValue.Empty.rawValue,
            identityModel.businessCountryCode,
            true,
            true
        )

        eventBusWrapper.postEvent(LoginConfigurationEvent())
        // The action carries isAutoLogin and a function reference to setMigratedPaxStoneSerial, so
        // the observer can store a migrated serial without holding the preferences manager.
        sendAction(OnLoginAction.AutoLoginSucceeded(isAutoLogin, paxStoneMigrationPreferencesManager::setMigratedPaxStoneSerial))
        // Set after the success action is posted, which is what makes a later
        // handleReturningToLoginAfterLogout emit Logout.
        isLoginCompleted = true
        trackUserProperties()

        // The migration counts as successful only after the whole login path above has finished.
        if (isMigrationInProgress) recordMigrationSuccessfulTrial()
    }

    private fun onTerminalSDKTransparentAuthSuccess(
        rpcLoginEvent: rpcEventLogin
    ) {
        // This path does not store the merchant code or country, does not set analytics user
        // properties and does not set isLoginCompleted; the caller's token is kept as the login's.
        identityModel.processLoginEvent(rpcLoginEvent)
        // Stores the affiliate token that initTerminalSDKTransparentAuth already loaded from the
        // intent.
        authManager.keepToken(affiliateModel.APIInformation().accessToken)
        identityModel.setIsLoggedInWithAuth(true)
        sendAction(OnLoginAction.TerminalSDKTransparentAuthSuccess)
        readerConfigurationModel.processEvent(rpcLoginEvent.resultObject)
        LoginFlowTracking.trackLoginSuccess(analytics, wasLastLoginOldLogin = true)

        // The first-login and auto-login values are passed in as constants here; the instance's
        // flags are ignored.
        loginFlowTracker.logFlowResult(
            false,
            wasLastLoginOldLogin = true,
            error = null,
            isAutoLogin = true
        )
    }

    /**
     * Logs the migration result and the main-screen presentation, then records the trial as
     * successful in the helper.
     */
    private fun recordMigrationSuccessfulTrial() {
        loginFlowTracker.logMigrationResult(isSuccess = true)
        loginFlowTracker.logMigrationMainScreenPresented()
        LoginFlowTracking.trackMainScreenPresentationAfterAuthMigration(analytics)
        loginMigrationTrialHelper.recordSuccessfulTrial()
    }

    /**
     * Expression body; every OnLoginAction in this class is emitted through this single point.
     */
    private fun sendAction(action: OnLoginAction) =
        mutableOnLoginAction.postValue(action)

    /**
     * Runs inside the coroutine of migrateToAuthFlow, so an exception from showMigration goes to
     * showAuthHandler and, since the migration flag is set, becomes a migration failure.
     */
    private suspend fun showMigration(activity: SSOLoginActivity, hint: String) {
        LoginFlowTracking.trackAuthMigrationScreenPresented(analytics)
        loginFlowTracker.logMigrationPreAuthPagePresented()
        authManager.showMigration(activity, hint, identityModel.deviceUUID)
    }

    /**
     * Called after identityModel has processed the login reply, so the analytics user ID and the
     * properties country_code, currency_code and mcc match the merchant that just logged in.
     */
    private fun trackUserProperties() {
        analytics.setUserID(identityModel.merchantCode)
        analytics.setUserProperty("country_code", identityModel.businessCountryCode)
        analytics.setUserProperty("currency_code", identityModel.serverCurrencyCode)
        analytics.setUserProperty("mcc", identityModel.businessCategoryCode)
    }

    /**
     * authData is cleared only after finalizeLogin returns, so calling this a second time goes
     * down the null-data path.
     */
    fun finalizeInterruptedLogin() {
        finalizeLogin(authData)
        authData = null
    }

    /**
     * A null Intent never reaches AuthManager; otherwise the callback sends the token to
     * handleFinalizeLoginSuccess or the error to handleFinalizeLoginError.
     */
    fun finalizeLogin(data: Intent?) {
        if (data == null) {
            handleFinalizeLoginWithNullData()
        } else {
            authManager.finalizeAuthorization(data, object : AuthManager.AuthorizationCallback {
                override fun onSuccess(accessToken: String?) {
                    handleFinalizeLoginSuccess(accessToken)
                }

                override fun onError(error: LoginFlowError) {
                    handleFinalizeLoginError(error)
                }
            })
        }
    }

    /**
     * The use case runs in viewModelScope with the environment selected in reader preferences;
     * whatever it returns is wrapped unchanged in CancelUnauthenticatedPayment, and the returned
     * Job lets the caller wait for it or cancel it.
     */
    fun handleCancelUnauthenticatedPaymentInitiation(
        transactionId: String
    ): Job = viewModelScope.launch {
        val result =
            cancelConsentUnauthenticatedUseCase(
                ReaderModuleCoreState.Instance().getSelectedEnvironment(readerPreferencesManager),
                transactionId
            )
        sendAction(OnLoginAction.CancelUnauthenticatedPayment(result))
    }

    fun handleReturningToLoginAfterLogout() {
        // If no login has completed since the last call, nothing is sent.
        if (!isLoginCompleted) return
        sendAction(OnLoginAction.Logout)
        isLoginCompleted = false
    }

    fun initAuthorization(activity: SSOLoginActivity) {
        // Launched with showAuthHandler, so an exception from showAuthorization is turned into a
        // LoginFlowError action or, during a migration, into MigrationFailed.
        viewModelScope.launch(showAuthHandler) {
            authManager.showAuthorization(
                activity,
                identityPreferencesManager.getEmailAddress(),
                identityModel.deviceUUID
            )
        }
    }

    fun initAutoLogin() {
        val token = authManager.getCachedToken()
        // Without a cached token the method only logs; no action is sent, so the screen gets no
        // signal from this call.
        if (token == null) {
            identityObservabilityLogger.logException(
                "access_token",
                Throwable("Trying to do auto login without token")
            )
        } else {
            if (isFirstLoginAfterSignup) {
                loginFlowTracker.logSignUpProcess("signup_auto_start")
            }
            loginFlowTracker.autoLoginStarted()
            // AutoLogin is sent before the RPC starts, so the activity can show progress while the
            // reply is pending.
            sendAction(OnLoginAction.AutoLogin)
            doAutoLoginWithAccessToken(token)
        }
    }

    fun initLogin(activity: SSOLoginActivity) {
        // An authenticated AuthManager keeps isAutoLogin true and reuses the cached token;
        // otherwise the flow is switched to interactive for the rest of the instance's life.
        if (authManager.isAuthenticated) {
            initAutoLogin()
        } else {
            isAutoLogin = false
            loginFlowTracker.logStartedFlow(wasLastLoginOldLogin = true, isAutoLogin = false)
            initAuthorization(activity)
            // Users whose last login used the old flow see FirstSSOLogin once; the flag is then
            // cleared so it is not shown again.
            if (identityPreferencesManager.wasLastLoginOldLogin) {
                sendAction(OnLoginAction.FirstSSOLogin)
                identityPreferencesManager.setWasLastLoginOldLogin(false)
            }
        }
    }

    fun initTerminalSDKTransparentAuth(intent: Intent) {
        // The intent has to be loaded into APIInformation before its accessToken is read on the
        // lines below and again in onTerminalSDKTransparentAuthSuccess.
        affiliateModel.APIInformation().init(intent)
        identityModel.setHasJWTToken(true)
        val affiliateAccessToken = affiliateModel.APIInformation().accessToken
        doTerminalSDKTransparentAuth(affiliateAccessToken)
    }

    fun logLoginFlowCanceled() {
        loginFlowTracker.logSSOLoginFlowCancel()
    }

    fun logMigrationAuthPageFailed() {
        // Records the migration as failed at the "auth" step, as distinct from the
        // "initialization", "get_hint" and "post_migration" steps logged elsewhere.
        loginFlowTracker.logMigrationResult(isSuccess = false, step = "auth")
    }

    fun logRefactoredLogin() {
        // Passes wasLastLoginOldLogin as true no matter what is stored in preferences.
        loginFlowTracker.logRefactoredLogin(wasLastLoginOldLogin = true)
    }

    /**
     * Starts migration to the Auth flow using the stored legacy credentials
     */
    fun migrateToAuthFlow(activity: SSOLoginActivity): Job = viewModelScope.launch(showAuthHandler) {
        loginFlowTracker.logMigrationStarted()
        LoginFlowTracking.trackAuthMigrationStarted(analytics)
        // The flag is set before the credentials are checked, so even a failure at initialization
        // is routed as a migration failure.
        isMigrationInProgress = true
        val emailAddress = identityPreferencesManager.emailAddress
        val password = identityPreferencesManager.hashedPassword
        val legacyToken = identityPreferencesManager.legacyToken

        // All three stored values must be non-blank; if any one is missing, the "initialization"
        // step is logged and the migration fails without contacting the server.
        if (!emailAddress.isNullOrBlank() && !password.isNullOrBlank() && !legacyToken.isNullOrBlank()) {
            val hintData = getAuthHint(legacyToken, emailAddress, password)
            handleAuthHintResponse(activity, hintData)
        } else {
            loginFlowTracker.logMigrationResult(isSuccess = false, step = "initialization")
            handleMigrationFailure()
        }
    }

    /**
     * Public as well as used internally; every failure is recorded with the current time and ROUGH
     * intensity.
     */
    fun recordMigrationFailedTrial() {
        LoginFlowTracking.trackAuthMigrationCanceled(analytics)
        loginMigrationTrialHelper.recordFailedTrial(
            failureTimeMillis = System.currentTimeMillis(),
            migrationTrialIntensity = MigrationTrialIntensity.ROUGH
        )
    }

    /**
     * create ignores modelClass and always builds an SSOLoginViewModel from the injected
     * dependencies, passing them in the constructor's order.
     */
    @Suppress("LongParameterList")
    class Factory @Inject constructor(
        private val analytics: Analytics,
        private val identityObservabilityLogger: IdentityObservabilityLogger,
        private val identityPreferencesManager: IdentityPreferencesManager,
        private val paxStoneMigrationPreferencesManager: PaxStoneMigrationPreferencesManager,
        private val readerConfigurationModel: ReaderConfigurationModel,
        private val identityModel: IdentityModel,
        private val remoteConfig: RemoteConfig,
        private val loginFlowTracker: LoginFlowTracker,
        private val authManager: AuthManager,
        private val cancelConsentUnauthenticatedUseCase: CancelConsentUnauthenticatedUseCase,
        private val loginMigrationTrialHelper: MigrationTrialHelper,
        private val rpcReaderManager: rpcReaderManager,
        private val readerPreferencesManager: ReaderPreferencesManager,
        private val firebaseWrapper: FirebaseWrapper,
        private val affiliateModel: AffiliateModel,
        private val configProvider: ConfigProvider,
        private val eventBusWrapper: EventBusWrapper
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast to T is unchecked; it only holds when the caller asks for
            // SSOLoginViewModel.
            @Suppress("UNCHECKED_CAST")
            return SSOLoginViewModel(
                analytics,
                identityObservabilityLogger,
                identityPreferencesManager,
                paxStoneMigrationPreferencesManager,
                readerConfigurationModel,
                identityModel,
                remoteConfig,
                loginFlowTracker,
                authManager,
                cancelConsentUnauthenticatedUseCase,
                loginMigrationTrialHelper,
                rpcReaderManager,
                readerPreferencesManager,
                firebaseWrapper,
                affiliateModel,
                configProvider,
                eventBusWrapper
            ) as T
        }
    }
}
