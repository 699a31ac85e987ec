/*
 * Tests OiPayApi against a local OiPayStandInServer started with the same three keys that config
 * carries. The brand-key, configuration and transaction-id helpers are called directly.
 * createPayment and verify go over HTTP to the server's baseUrl. The field initializer starts a
 * server for each test instance, and @After stops it.
 */
package com.example

import com.example.data.model.SensiConfig
import com.example.data.network.OiPayApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.oipay.OiPayStandInServer

@RunWith(RobolectricTestRunner::class)
class OiPayApiTest {
    private val oiPay = OiPayStandInServer("api-key", "secret-key", "brand-key").start()
    private val config = SensiConfig(oipayApiKey = "api-key", oipaySecretKey = "secret-key", oipayBrandKey = "brand-key", oipayApiBaseUrl = oiPay.baseUrl)

    @After
    fun stopStandIn() = oiPay.stop()

    @Test
    fun brandKeyComesFromTheFieldElseFromThePaymentLink() {
        // Spaces around the field value are trimmed. When the field is blank, the brandkey query
        // parameter of paymentUrl is used instead, and a link without one leaves the API
        // unconfigured.
        assertEquals("brand-key", OiPayApi.brandKey(config.copy(oipayBrandKey = " brand-key ")))
        assertEquals("LINKKEY", OiPayApi.brandKey(config.copy(oipayBrandKey = "", paymentUrl = "https://pay.test/?brandkey=LINKKEY&amount=5")))
        assertTrue(OiPayApi.isApiConfigured(config.copy(oipayBrandKey = "", paymentUrl = "https://pay.test/?brandkey=LINKKEY")))
        assertEquals(false, OiPayApi.isApiConfigured(config.copy(oipayBrandKey = "", paymentUrl = "https://pay.test/")))
        assertEquals(false, OiPayApi.isApiConfigured(config.copy(oipaySecretKey = " ")))
    }

    @Test
    fun transactionIdsAreFoundUnderTheirKnownQueryNames() {
        assertEquals("T1", OiPayApi.extractTransactionId("https://r.test/x?trx_id=T1&ref=R"))
        assertEquals("T2", OiPayApi.extractTransactionId("https://r.test/x?ref=R&payment_id=T2"))
        assertEquals("T3", OiPayApi.extractTransactionId("https://r.test/x?transactionId=T3&payment_id=T9"))
        // An empty transaction_id value gives null, not an empty string.
        assertNull(OiPayApi.extractTransactionId("https://r.test/x?ref=R&transaction_id="))
    }

    @Test
    fun createAndVerifyTalkToTheServerWithItsKeys() = runBlocking {
        val t0 = System.currentTimeMillis()
        val url = OiPayApi.createPayment(config, "Ann", "ann@mail.example", 250.0, "WM1", "uid1").getOrThrow()
        println("DEBUG create took ${System.currentTimeMillis() - t0} ms")
        // The last path segment of the payment URL is the transaction id that verify and complete
        // take.
        val trx = url.substringAfterLast('/')
        val pending = OiPayApi.verify(config, trx).getOrThrow()
        assertEquals(listOf("PENDING", 250.0, "WM1"), listOf(pending.status, pending.amount, pending.reference))
        // The server settles the payment at 240 although 250 was asked, so the next verify shows
        // that verify reports the server's amount.
        oiPay.complete(trx, 240.0)
        assertEquals(listOf("COMPLETED", 240.0), OiPayApi.verify(config, trx).getOrThrow().let { listOf(it.status, it.amount) })
        // A wrong secret key is refused, and the refusal comes back inside the Result instead of
        // being thrown.
        val refused = OiPayApi.createPayment(config.copy(oipaySecretKey = "wrong"), "Ann", "", 10.0, "WM2", "uid1")
        assertEquals("Invalid API credentials", refused.exceptionOrNull()?.message)
    }
}
