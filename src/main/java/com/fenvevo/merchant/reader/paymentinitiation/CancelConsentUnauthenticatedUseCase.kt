package com.fenvevo.merchant.reader.paymentinitiation

import com.fenvevo.merchant.reader.util.NetworkUtils

import java.io.IOException
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * Withdraws the consent of a payment initiation that was waiting for the merchant to log in,
 * when the merchant abandons the login. The payment-initiation service lives on the module's
 * server ([NetworkUtils.getBaseUrl], under [PAYMENT_INITIATIONS_PATH]); the request names the
 * environment the module runs against.
 */
class CancelConsentUnauthenticatedUseCase @Inject constructor(private val networkUtils: NetworkUtils) {

    /**
     * What the service answered.
     */
    sealed class Result {
        /** The consent is withdrawn; the payment initiation will not go ahead. */
        object Cancelled : Result()

        /** The consent could not be withdrawn. */
        class Failed(val message: String) : Result()
    }

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    suspend operator fun invoke(environment: String?, transactionId: String): Result =
        withContext(Dispatchers.IO) {
            val baseUrl = networkUtils.getBaseUrl() + PAYMENT_INITIATIONS_PATH
            val body = JSONObject()
                .put("transaction_id", transactionId)
                .put("environment", environment ?: "")
                .put("reason", "merchant_login_cancelled")
                .toString()
                .toRequestBody(JSON_MEDIA_TYPE)
            try {
                val request = Request.Builder()
                    .url(
                        baseUrl.toHttpUrl().newBuilder()
                            .addPathSegment(transactionId)
                            .addPathSegments("consent/cancel")
                            .build()
                    )
                    .post(body)
                    .build()
                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        Result.Cancelled
                    } else {
                        Result.Failed("Consent cancellation refused: HTTP ${response.code}")
                    }
                }
            } catch (e: IOException) {
                Result.Failed(e.message ?: "Payment initiation service not reachable")
            } catch (e: IllegalArgumentException) {
                Result.Failed("Invalid payment initiation service address: ${e.message}")
            }
        }

    companion object {
        const val PAYMENT_INITIATIONS_PATH = "/payment-initiations"

        private const val HTTP_TIMEOUT_SECONDS = 30L
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
