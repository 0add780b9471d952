package com.fenvevo.identity.auth.manager

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.fenvevo.android.logging.Log
import com.fenvevo.base.network.model.ApiResponse
import com.fenvevo.identity.auth.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.data.network.model.LoginFlowError

import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Signs the merchant in through the auth server's browser login (OAuth 2 authorization code with
 * PKCE) and keeps the access token it hands out.
 *
 * The auth server is a setting of the host app, read from its manifest meta-data:
 * [META_AUTH_URL] (base URL of the auth server), [META_CLIENT_ID] and [META_REDIRECT_URI] (the
 * URI the browser returns to; the host app routes it to the SSO login screen). Defaults are
 * used for settings it leaves out (see readConfiguration).
 *
 * Endpoints under the base URL: `authorize` (browser), `token` (code exchange) and
 * `migration/hint` (hint for merchants of the old password login).
 */
@Singleton
class AuthManager @Inject constructor(context: Context) {

    /**
     * Result of [finalizeAuthorization], delivered on the main thread.
     */
    interface AuthorizationCallback {
        fun onSuccess(accessToken: String?)
        fun onError(error: LoginFlowError)
    }

    private val appContext: Context = context.applicationContext ?: context
    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val random = SecureRandom()

    /**
     * True while a cached access token has not expired.
     */
    val isAuthenticated: Boolean
        get() = getCachedToken() != null

    /**
     * The access token of the last login, or null when there is none or it has expired.
     */
    fun getCachedToken(): String? {
        val token = preferences.getString(KEY_ACCESS_TOKEN, null) ?: return null
        val expiresAt = preferences.getLong(KEY_EXPIRES_AT, 0L)
        if (expiresAt != 0L && System.currentTimeMillis() >= expiresAt) {
            return null
        }
        return token
    }

    /**
     * Keeps a token that the caller got elsewhere (a transparent login), with no known expiry.
     */
    fun keepToken(accessToken: String) {
        preferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).putLong(KEY_EXPIRES_AT, 0L).apply()
    }

    /**
     * Forgets the cached token, so the next login opens the browser again.
     */
    fun clearToken() {
        preferences.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_EXPIRES_AT).apply()
    }

    /**
     * Opens the auth server's login page in the browser. The browser later returns to the
     * redirect URI with a code, which [finalizeAuthorization] exchanges for a token.
     *
     * @throws LoginFlowError.GenericError when no browser can open the page
     */
    suspend fun showAuthorization(activity: Activity, email: String?, deviceUUID: UUID) {
        openBrowser(activity, email, null, deviceUUID)
    }

    /**
     * Like [showAuthorization], for a merchant of the old login: the hint from
     * [getMigrationHint] lets the auth server carry the old account over.
     */
    suspend fun showMigration(activity: Activity, hint: String, deviceUUID: UUID) {
        openBrowser(activity, null, hint, deviceUUID)
    }

    /**
     * Asks the auth server for a migration hint for the stored credentials of the old login.
     */
    suspend fun getMigrationHint(
        legacyToken: String,
        email: String,
        hashedPassword: String
    ): ApiResponse<PreAuthResponse> = withContext(Dispatchers.IO) {
        val config = readConfiguration()
        val body = JSONObject()
            .put("client_id", config.clientId)
            .put("legacy_token", legacyToken)
            .put("email", email)
            .put("password_hash", hashedPassword)
            .toString()
            .toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url(config.endpoint("migration/hint"))
            .post(body)
            .build()
        try {
            httpClient.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return@withContext ApiResponse.Error("Migration hint refused: HTTP ${response.code}")
                }
                val hint = JSONObject(text).optString("hint", "")
                if (hint.isEmpty()) {
                    ApiResponse.Error("Migration hint missing in response")
                } else {
                    ApiResponse.Success(PreAuthResponse(hint))
                }
            }
        } catch (e: IOException) {
            ApiResponse.Error(e.message ?: "Auth server not reachable")
        } catch (e: JSONException) {
            ApiResponse.Error("Malformed migration hint response")
        }
    }

    /**
     * Reads the browser's return Intent. On a valid code the code is exchanged for a token in the
     * background; the token is cached and passed to the callback. The callback always runs on the
     * main thread.
     */
    fun finalizeAuthorization(intent: Intent, callback: AuthorizationCallback) {
        val data: Uri? = intent.data
        if (data == null) {
            deliverError(callback, LoginFlowError.GenericError)
            return
        }
        val expectedState = preferences.getString(KEY_PENDING_STATE, null)
        val codeVerifier = preferences.getString(KEY_PENDING_VERIFIER, null)
        val error = data.getQueryParameter("error")
        val code = data.getQueryParameter("code")
        val state = data.getQueryParameter("state")
        if (error != null) {
            Log.e(TAG, "Authorization refused: $error")
            clearPending()
            deliverError(callback, LoginFlowError.GenericError)
            return
        }
        if (code.isNullOrEmpty() || codeVerifier == null || expectedState == null || expectedState != state) {
            // A code that belongs to no login started here (or to an older one) is not used.
            clearPending()
            deliverError(callback, LoginFlowError.InvalidToken)
            return
        }
        val config = readConfiguration()
        clearPending()
        executor.execute {
            val result = exchangeCode(config, code, codeVerifier)
            mainHandler.post {
                when (result) {
                    is TokenResult.Token -> callback.onSuccess(result.accessToken)
                    is TokenResult.Failure -> callback.onError(result.error)
                }
            }
        }
    }

    private suspend fun openBrowser(activity: Activity, email: String?, hint: String?, deviceUUID: UUID) {
        val config = readConfiguration()
        val verifier = randomToken(48)
        val state = randomToken(16)
        preferences.edit()
            .putString(KEY_PENDING_VERIFIER, verifier)
            .putString(KEY_PENDING_STATE, state)
            .commit()
        val builder = Uri.parse(config.endpoint("authorize")).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", config.clientId)
            .appendQueryParameter("redirect_uri", config.redirectUri)
            .appendQueryParameter("scope", "openid offline_access")
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", codeChallenge(verifier))
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("device_id", deviceUUID.toString())
        if (!email.isNullOrEmpty()) {
            builder.appendQueryParameter("login_hint", email)
        }
        if (!hint.isNullOrEmpty()) {
            builder.appendQueryParameter("migration_hint", hint)
        }
        val intent = Intent(Intent.ACTION_VIEW, builder.build())
        withContext(Dispatchers.Main) {
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "No browser for the login page")
                throw LoginFlowError.GenericError
            }
        }
    }

    private fun exchangeCode(config: Configuration, code: String, codeVerifier: String): TokenResult {
        val body = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", code)
            .add("redirect_uri", config.redirectUri)
            .add("client_id", config.clientId)
            .add("code_verifier", codeVerifier)
            .build()
        val request = Request.Builder().url(config.endpoint("token")).post(body).build()
        return try {
            httpClient.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                when {
                    response.code == 400 || response.code == 401 -> TokenResult.Failure(LoginFlowError.InvalidToken)
                    !response.isSuccessful -> TokenResult.Failure(LoginFlowError.GenericError)
                    else -> {
                        val json = JSONObject(text)
                        val accessToken = json.optString("access_token", "")
                        if (accessToken.isEmpty()) {
                            TokenResult.Failure(LoginFlowError.InvalidToken)
                        } else {
                            val expiresIn = json.optLong("expires_in", 0L)
                            val expiresAt = if (expiresIn > 0) System.currentTimeMillis() + expiresIn * 1000L else 0L
                            preferences.edit()
                                .putString(KEY_ACCESS_TOKEN, accessToken)
                                .putLong(KEY_EXPIRES_AT, expiresAt)
                                .apply()
                            TokenResult.Token(accessToken)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            TokenResult.Failure(LoginFlowError.NetworkError)
        } catch (e: JSONException) {
            TokenResult.Failure(LoginFlowError.GenericError)
        }
    }

    private fun deliverError(callback: AuthorizationCallback, error: LoginFlowError) {
        mainHandler.post { callback.onError(error) }
    }

    private fun clearPending() {
        preferences.edit().remove(KEY_PENDING_STATE).remove(KEY_PENDING_VERIFIER).apply()
    }

    private fun randomToken(bytes: Int): String {
        val buffer = ByteArray(bytes)
        random.nextBytes(buffer)
        return base64Url(buffer)
    }

    private fun codeChallenge(verifier: String): String =
        base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /**
     * The auth server settings of the host app; a setting the host app leaves out takes its
     * default (placeholder host [DEFAULT_AUTH_URL], the app's package name as client id, and
     * `<package name>://sso-callback` as redirect URI).
     */
    private fun readConfiguration(): Configuration {
        val metaData = try {
            appContext.packageManager
                .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                .metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: RuntimeException) {
            null
        }
        val baseUrl = metaData?.getString(META_AUTH_URL)?.trim().takeUnless { it.isNullOrEmpty() }
            ?: DEFAULT_AUTH_URL
        val clientId = metaData?.getString(META_CLIENT_ID)?.trim().takeUnless { it.isNullOrEmpty() }
            ?: appContext.packageName
        val redirectUri = metaData?.getString(META_REDIRECT_URI)?.trim().takeUnless { it.isNullOrEmpty() }
            ?: "${appContext.packageName}://sso-callback"
        return Configuration(baseUrl.trimEnd('/'), clientId, redirectUri)
    }

    private class Configuration(val baseUrl: String, val clientId: String, val redirectUri: String) {
        fun endpoint(path: String): String = "$baseUrl/$path"
    }

    private sealed class TokenResult {
        class Token(val accessToken: String) : TokenResult()
        class Failure(val error: LoginFlowError) : TokenResult()
    }

    companion object {
        private const val TAG = "AuthManager"

        const val META_AUTH_URL = "com.fenvevo.identity.auth.AUTH_URL"
        const val META_CLIENT_ID = "com.fenvevo.identity.auth.CLIENT_ID"
        const val META_REDIRECT_URI = "com.fenvevo.identity.auth.REDIRECT_URI"

        /** Used when the host app names no auth server (a placeholder host). */
        const val DEFAULT_AUTH_URL = "https://auth.example"

        private const val PREFERENCES_FILE = "com.fenvevo.identity.auth"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_EXPIRES_AT = "access_token_expires_at"
        private const val KEY_PENDING_STATE = "pending_state"
        private const val KEY_PENDING_VERIFIER = "pending_code_verifier"
        private const val HTTP_TIMEOUT_SECONDS = 30L

        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
