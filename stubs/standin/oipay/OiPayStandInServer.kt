// Stand-in for the OI PAY payment server (a billing service that can't be had here): a small HTTP
// server on this machine's loopback address serving POST /create and POST /verify as OiPayApi
// calls them, and a checkout page. No money moves through it: every transaction stays PENDING
// (unpaid) unless a test's own call to complete() marks it paid.
package standin.oipay

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Binds to a free loopback port and sends the create and verify POSTs through api(), which checks
 * the method and the three key headers and then parses the body, treating an unreadable body as
 * empty JSON. Transactions are kept in a concurrent map under generated ids starting with "OIP".
 * Verify reads them back and reports the paid amount once complete() has run. Requests are served
 * only after start().
 */
class OiPayStandInServer(
    private val apiKey: String,
    private val secretKey: String,
    private val brandKey: String,
) {
    private class Transaction(val id: String, val amount: String, val metadata: JSONObject, val successUrl: String) {
        @Volatile var status = "PENDING"
        @Volatile var paidAmount = 0.0
    }

    private val transactions = ConcurrentHashMap<String, Transaction>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val origin get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    /** The value for SensiConfig.oipayApiBaseUrl. */
    val baseUrl: String get() = "$origin/api/payment"

    init {
        server.createContext("/api/payment/create") { exchange -> api(exchange) { create(it) } }
        server.createContext("/api/payment/verify") { exchange -> api(exchange) { verify(it) } }
        server.createContext("/checkout/") { exchange ->
            val trx = transactions[exchange.requestURI.path.substringAfterLast('/')]
            val page = if (trx == null) "<p>Unknown checkout</p>" else
                "<h3>OI PAY checkout: ${trx.amount} BDT</h3><p>Status: ${trx.status}</p>" +
                    "<a href=\"${trx.successUrl}&transaction_id=${trx.id}\">Return to the app</a>"
            reply(exchange, if (trx == null) 404 else 200, page, "text/html")
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** A test's stand-in for the customer paying: the transaction becomes COMPLETED for [amount]. */
    fun complete(transactionId: String, amount: Double) {
        val trx = transactions.getValue(transactionId)
        trx.paidAmount = amount
        trx.status = "COMPLETED"
    }

    private fun create(body: JSONObject): JSONObject {
        val id = "OIP" + UUID.randomUUID().toString().replace("-", "").take(10).uppercase()
        val metadata = body.optJSONObject("meta_data") ?: body.optJSONObject("metadata") ?: JSONObject()
        transactions[id] = Transaction(id, body.optString("amount"), metadata, body.optString("success_url"))
        return JSONObject().put("status", true).put("message", "Payment created").put("payment_url", "$origin/checkout/$id")
    }

    private fun verify(body: JSONObject): JSONObject {
        val trx = transactions[body.optString("transaction_id")]
            ?: return JSONObject().put("status", "FAILED").put("message", "Transaction not found")
        return JSONObject()
            .put("status", trx.status)
            .put("amount", if (trx.status == "COMPLETED") trx.paidAmount.toString() else trx.amount)
            .put("transaction_id", trx.id)
            .put("metadata", trx.metadata)
    }

    private fun api(exchange: HttpExchange, handler: (JSONObject) -> JSONObject) {
        val headers = exchange.requestHeaders
        val keysOk = headers.getFirst("API-KEY") == apiKey && headers.getFirst("SECRET-KEY") == secretKey &&
            headers.getFirst("BRAND-KEY") == brandKey
        when {
            exchange.requestMethod != "POST" -> reply(exchange, 405, JSONObject().put("status", false).put("message", "POST only").toString())
            !keysOk -> reply(exchange, 401, JSONObject().put("status", false).put("message", "Invalid API credentials").toString())
            else -> {
                val body = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrDefault(JSONObject())
                reply(exchange, 200, handler(body).toString())
            }
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, text: String, type: String = "application/json") {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
