/*
 * Checks the rules in PaymentRepository and UserRepository against documents seeded with put.
 * Admin approval is expected to credit deposits and activate Sensi for other orders. Balance
 * activation must write nothing when funds are short. verifyDeposit sorts transaction ids into
 * refusal or admin review. Admin actions require a signed-in user. The OI PAY path runs against an
 * OiPayStandInServer started in the test.
 */
package com.example

import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.model.UserProfile
import com.example.data.repository.PaymentRepository
import com.example.data.repository.PaymentRepository.DepositOutcome
import com.example.data.repository.UserRepository
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.oipay.OiPayStandInServer

@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest {
    @get:Rule val reset = StandInReset()

    /**
     * This is a getter, so each use builds a new repository over the same database.
     */
    private val payments get() = PaymentRepository(context)

    @Test
    fun approvalCreditsADepositOrElseActivatesSensi() = runBlocking {
        signUp(mapOf("role" to "admin"))
        put("users/u", UserProfile(uid = "u", balance = 5.0).toMap())
        // Order d carries DEPOSIT_PRODUCT and adds its 20 to the balance (5 + 20 = 25). Order s
        // uses the default product, so it only turns sensiActive on.
        put("payments/d", PaymentOrder("d", "u", amount = 20.0, product = PaymentRepository.DEPOSIT_PRODUCT).toMap())
        put("payments/s", PaymentOrder("s", "u", amount = 100.0).toMap())
        payments.verifyAndApprovePayment("d", "boss@mail.example").getOrThrow()
        // A second approval of the same order fails, so the deposit is credited once.
        assertTrue(payments.verifyAndApprovePayment("d", "boss@mail.example").isFailure)
        assertEquals(25.0 to false, read<UserProfile>("users/u")!!.let { it.balance to it.sensiActive })
        payments.verifyAndApprovePayment("s", "boss@mail.example").getOrThrow()
        assertEquals(25.0 to true, read<UserProfile>("users/u")!!.let { it.balance to it.sensiActive })
        assertEquals(listOf("success", "success"), readAll<PaymentOrder>("payments").map { it.status })
        assertEquals("Payment not found", payments.verifyAndApprovePayment("nope", "boss@mail.example").exceptionOrNull()?.message)
    }

    @Test
    fun balanceActivationNeedsEnoughBalanceAndWritesNothingOtherwise() = runBlocking {
        val uid = signUp(mapOf("balance" to 40.0))
        val failure = payments.activateSensiWithBalance(100.0).exceptionOrNull()
        // The message shows the balance without decimals. Neither the balance nor sensiActive
        // changes.
        assertEquals("Insufficient balance (৳40). Add money first.", failure?.message)
        assertEquals(40.0 to false, read<UserProfile>("users/$uid")!!.let { it.balance to it.sensiActive })
    }

    @Test
    fun depositVerificationRefusesShortIdsAndStoresUnconfirmedOnesForReview() = runBlocking {
        signUp()
        val manual = SensiConfig(minDeposit = 25.0)
        assertEquals("Enter a valid Transaction ID", payments.verifyDeposit(manual, " ab ", 0.0, "").exceptionOrNull()?.message)
        // With no API keys set, a plausible id is upper-cased and sent to review. The stored
        // amount is 25, the minDeposit, although 0 was passed.
        val review = payments.verifyDeposit(manual, "trx-001", 0.0, "") .getOrThrow() as DepositOutcome.UnderReview
        assertEquals("TRX-001" to "Submitted for admin verification", review.trx to review.reason)
        assertEquals(25.0, readAll<PaymentOrder>("payments").single().amount, 0.0)

        val oiPay = OiPayStandInServer("k", "s", "b").start()
        try {
            val api = SensiConfig(oipayApiKey = "k", oipaySecretKey = "s", oipayBrandKey = "b", oipayApiBaseUrl = oiPay.baseUrl)
            val trx = com.example.data.network.OiPayApi.createPayment(api, "A", "a@mail.example", 80.0, "REF-A", "u").getOrThrow().substringAfterLast('/')
            oiPay.complete(trx, 80.0)
            // The server confirms this transaction, but it was created for REF-A and the deposit
            // names REF-B, so the outcome is still UnderReview.
            val other = payments.verifyDeposit(api, trx, 80.0, "REF-B").getOrThrow() as DepositOutcome.UnderReview
            assertTrue(other.reason.startsWith("This payment belongs to a different order"))
            // Replacing /api/payment in the base URL makes the server call fail. That failure also
            // ends in review, not in a failed Result.
            val refused = payments.verifyDeposit(api.copy(oipayApiBaseUrl = oiPay.baseUrl.replace("/api/payment", "/missing")), "TRX-404", 80.0, "").getOrThrow()
            assertTrue((refused as DepositOutcome.UnderReview).reason.startsWith("OI PAY did not confirm"))
        } finally {
            oiPay.stop()
        }
    }

    @Test
    fun adminActionsNeedASignedInUser() = runBlocking {
        put("users/u", UserProfile(uid = "u").toMap())
        // Signed out: both admin calls must fail with Unauthorized and leave users/u untouched.
        Firebase.auth.signOut()
        val users = UserRepository(context)
        assertEquals("Unauthorized", users.toggleSensiStatus("u", true, "x@mail.example").exceptionOrNull()?.message)
        assertEquals("Unauthorized", payments.updatePaymentStatus("p", "failed", "x@mail.example").exceptionOrNull()?.message)
        assertFalse(read<UserProfile>("users/u")!!.sensiActive)
    }
}
