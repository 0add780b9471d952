package com.fenvevo.merchant.reader.paymentinitiation

import android.content.Context
import android.content.pm.PackageManager

import java.io.IOException
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * Withdraws the consent of a payment initiation that was waiting for the merchant to log in,
 * when the merchant abandons the login. The payment-initiation service is a setting of the host
 * app (manifest meta-data [META_PAYMENT_INITIATION_URL]); the request names the environment the
 * module runs against.
 */
class CancelConsentUnauthenticatedUseCase @Inject constructor(context: Context) {

    /**
     * What the service answered.
     */
    sealed class Result {
        /** The consent is withdrawn; the payment initiation will not go ahead. */
        object Cancelled : Result()

        /** The consent could not be withdrawn. */
        class Failed(val message: String) : Result()
    }

    private val appContext: Context = context.applicationContext ?: context
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    suspend operator fun invoke(environment: String?, transactionId: String): Result =
        withContext(Dispatchers.IO) {
            val baseUrl = readBaseUrl()
                ?: return@withContext Result.Failed("Payment initiation service not configured")
            val body = JSONObject()
                .put("transaction_id", transactionId)
                .put("environment", environment ?: "")
                .put("reason", "merchant_login_cancelled")
                .toString()
                .toRequestBody(JSON_MEDIA_TYPE)
            val request = Request.Builder()
                .url("$baseUrl/payment-initiations/$transactionId/consent/cancel")
                .post(body)
                .build()
            try {
                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        Result.Cancelled
                    } else {
                        Result.Failed("Consent cancellation refused: HTTP ${response.code}")
                    }
                }
            } catch (e: IOException) {
                Result.Failed(e.message ?: "Payment initiation service not reachable")
            }
        }

    private fun readBaseUrl(): String? {
        val metaData = try {
            appContext.packageManager
                .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                .metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return metaData?.getString(META_PAYMENT_INITIATION_URL)?.trimEnd('/')?.takeIf { it.isNotEmpty() }
    }

    companion object {
        const val META_PAYMENT_INITIATION_URL = "com.fenvevo.merchant.reader.PAYMENT_INITIATION_URL"

        private const val HTTP_TIMEOUT_SECONDS = 30L
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
