/*
 * Wraps a hosted payment API in one object. createPayment starts a checkout and returns its
 * payment link, and verify looks up a transaction and normalizes the reply; the other helpers
 * build a checkout link or read a transaction id from a return URL. Both suspending calls switch
 * to the IO dispatcher, post JSON through the private call helper with key headers taken from
 * SensiConfig, and wrap any thrown error in a Result. One OkHttpClient is shared by all requests.
 * call sends whatever keys are set, even blank ones, so callers can check isApiConfigured first.
 */
package com.example.data.network

import android.net.Uri
import com.example.data.model.SensiConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client for the OI PAY payment API. API-KEY / SECRET-KEY / brand key are read from SensiConfig.
 *
 *  POST /create  body {cus_name,cus_email,amount,success_url,cancel_url,meta_data:{user_id,reference}}
 *  POST /verify  body {transaction_id}
 */
object OiPayApi {
    /**
     * Created once and reused, with a 20 second connect timeout and a 25 second read timeout;
     * execute blocks, so requests must run off the main thread, as the suspend functions arrange.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS).readTimeout(25, TimeUnit.SECONDS).build()
    private val JSON = "application/json".toMediaType()

    /** Where the user lands after payment. */
    const val RETURN_URL: String = "https://app.example/oipay/return"

    data class VerifyResult(
        val status: String,
        val amount: Double,
        val transactionId: String,
        val reference: String,
        val method: String,
        val message: String
    )

    /**
     * True only when the API key, the secret and a brand key (from the explicit field or the
     * payment URL) are all non-blank.
     */
    fun isApiConfigured(cfg: SensiConfig): Boolean =
        cfg.oipayApiKey.isNotBlank() && cfg.oipaySecretKey.isNotBlank() && brandKey(cfg).isNotBlank()

    /** Resolve the brand key: explicit field wins, else pull it from a configured payment link. */
    fun brandKey(cfg: SensiConfig): String {
        if (cfg.oipayBrandKey.isNotBlank()) return cfg.oipayBrandKey.trim()
        /**
         * For a paymentUrl containing "?brandkey=abc&amount=5" this captures "abc", stopping at
         * the next ampersand; the value is not URL-decoded.
         */
        val m = Regex("brandkey=([^&]+)").find(cfg.paymentUrl)
        /**
         * With no match the result is empty, which isApiConfigured treats as not configured.
         */
        return m?.groupValues?.get(1) ?: ""
    }

    /**
     * Trailing slashes are trimmed so that joining with "/$path" never yields a double slash.
     */
    private fun base(cfg: SensiConfig) =
        cfg.oipayApiBaseUrl.ifBlank { "https://pay.oipay.top/api/payment" }.trimEnd('/')

    private fun call(cfg: SensiConfig, path: String, body: JSONObject): JSONObject {
        val req = Request.Builder()
            .url("${base(cfg)}/$path")
            .addHeader("API-KEY", cfg.oipayApiKey.trim())
            .addHeader("SECRET-KEY", cfg.oipaySecretKey.trim())
            .addHeader("BRAND-KEY", brandKey(cfg))
            .addHeader("Accept", "application/json")
            .post(body.toString().toRequestBody(JSON)).build()
        // An error HTTP status does not throw here; the body is parsed either way, and use closes
        // the response.
        client.newCall(req).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            // A body that is not JSON becomes a failure-shaped object holding its first 200
            // characters, or "HTTP <code>" when empty, so callers can read message the same way.
            return try { JSONObject(raw) } catch (_: Exception) {
                JSONObject().put("status", false).put("message", raw.take(200).ifBlank { "HTTP ${resp.code}" })
            }
        }
    }

    /** Create a checkout. Returns the hosted payment_url. */
    suspend fun createPayment(
        cfg: SensiConfig, name: String, email: String,
        amount: Double, reference: String, userId: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val meta = JSONObject().put("reference", reference).put("user_id", userId)
            // The amount is truncated, so 99.9 is sent as "99"; both return URLs carry the
            // reference.
            val body = JSONObject()
                .put("cus_name", name.ifBlank { "Gamer" })
                .put("cus_email", email.ifBlank { "user@app.example" })
                .put("amount", amount.toInt().toString())  // integer string
                .put("success_url", "$RETURN_URL?ref=$reference")
                .put("cancel_url", "$RETURN_URL?ref=$reference&cancel=1")
                .put("meta_data", meta)
                .put("metadata", meta)  // same metadata under both key spellings
            val resp = call(cfg, "create", body)
            // Success is a boolean true or the strings "true" or "success"; any other status
            // counts as failure.
            val ok = resp.opt("status") == true || resp.opt("status") == "true" || resp.opt("status") == "success"
            val link = resp.optString("payment_url")
            // The link must also start with "http"; otherwise the server message, or the fallback
            // text, becomes the failure.
            if (ok && link.startsWith("http")) link
            else throw Exception(resp.optString("message").ifBlank { "Could not create OI PAY checkout" })
        }
    }

    /** Verify a payment by transaction id. Returns the normalized status + metadata reference. */
    suspend fun verify(cfg: SensiConfig, transactionId: String): Result<VerifyResult> =
        withContext(Dispatchers.IO) {
            runCatching {
                val resp = call(cfg, "verify", JSONObject().put("transaction_id", transactionId.trim()))
                // Metadata may come under either key, as an object or as a JSON-encoded string;
                // "metadata" is checked first.
                val metaAny = resp.opt("metadata") ?: resp.opt("meta_data")
                val meta: JSONObject? = when (metaAny) {
                    is JSONObject -> metaAny
                    is String -> runCatching { JSONObject(metaAny) }.getOrNull()
                    else -> null
                }
                // Status is uppercased; commas are stripped from the amount, so "1,250.00" gives
                // 1250.0, and unparsable text gives 0.0.
                VerifyResult(
                    status = resp.optString("status").uppercase(),
                    amount = resp.optString("amount").replace(",", "").toDoubleOrNull() ?: 0.0,
                    transactionId = resp.optString("transaction_id").ifBlank { transactionId.trim() },
                    reference = meta?.optString("reference").orEmpty(),
                    method = resp.optString("payment_method"),
                    message = resp.optString("message")
                )
            }
        }

    /** Hosted easy-checkout link. */
    fun easyCheckoutUrl(cfg: SensiConfig, amount: Double): String =
        "https://oipay.top/easy/?brandkey=${Uri.encode(brandKey(cfg))}&amount=${amount.toInt()}"

    /** Try to pull a transaction id out of a return-URL the user is redirected to. */
    fun extractTransactionId(url: String): String? {
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
        // Keys are tried in this order, and the first non-blank value wins.
        for (k in listOf("transactionId", "transaction_id", "trx_id", "trxid", "trxID", "TrxID", "tran_id", "txn_id", "payment_id")) {
            runCatching { uri.getQueryParameter(k) }.getOrNull()?.takeIf { it.isNotBlank() }?.let { return it }
        }
        // Reached when no listed key has a value, including URLs with no query.
        return null
    }
}
