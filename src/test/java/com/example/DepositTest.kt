/*
 * Tests the deposit flow against an OiPayStandInServer whose keys match apiConfig. openDeposit
 * writes the config and opens the deposit screen. checkout submits an amount and returns the
 * WebView from the shown dialog, and returnUrl turns that page's trx into a return link. navigate
 * sends the link through the WebView client as a redirect. oiPay.complete marks a trx paid, and a
 * used_trx document records each credited trx.
 */
package com.example

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextReplacement
import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.model.UserProfile
import com.example.data.network.OiPayApi
import com.example.data.repository.PaymentRepository
import com.example.data.repository.PaymentRepository.DepositOutcome
import com.google.firebase.firestore.snapshots
import java.util.concurrent.CyclicBarrier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.oipay.OiPayStandInServer

@RunWith(RobolectricTestRunner::class)
class DepositTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Started once per test instance and stopped after each test. apiConfig's bounds are 50 to
     * 5000.
     */
    private val oiPay = OiPayStandInServer("api-key", "secret-key", "brand-key").start()
    private val apiConfig = SensiConfig(
        oipayApiKey = "api-key", oipaySecretKey = "secret-key", oipayBrandKey = "brand-key",
        oipayApiBaseUrl = oiPay.baseUrl, minDeposit = 50.0, maxDeposit = 5000.0
    )

    @After
    fun stopStandIn() = oiPay.stop()

    /**
     * Returns the uid of the user who will receive the deposits.
     */
    private fun openDeposit(config: SensiConfig): String {
        put("app_config/sensi", config.toMap())
        val uid = signUp()
        compose.clickText("ADD MONEY")
        return uid
    }

    /** Types the amount, pays, and returns the checkout WebView once it has loaded a page. */
    private fun checkout(amount: String): WebView {
        compose.waitForTag("deposit_amount_field")
        compose.onNodeWithTag("deposit_amount_field").performTextReplacement(amount)
        compose.clickTag("oipay_checkout_button")
        // The first OkHttp call in a Robolectric sandbox loads (and instruments) OkHttp: allow for it.
        compose.waitFor { checkoutWebView()?.let { shadowOf(it).lastLoadedUrl } != null }
        return checkoutWebView()!!
    }

    private fun checkoutWebView(): WebView? {
        // Depth-first search of the view tree for the first WebView.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Looks only at dialogs still showing, so this is null once the checkout closes.
        return ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView?.let { find(it) }
    }

    /** The page sends the WebView to [url], as OI PAY's return redirect does. */
    private fun navigate(webView: WebView, url: String) = compose.runOnUiThread {
        // Calls the client's override hook with a request marked as a main-frame GET redirect. The
        // app's URL handling runs without loading a page.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    /**
     * The trx is the last path segment of the loaded checkout URL. Every "TRX" in the query
     * becomes it: with trx "abc", "transaction_id=TRX" gives RETURN_URL?ref=x&transaction_id=abc.
     */
    private fun returnUrl(webView: WebView, query: String) =
        Uri.parse(shadowOf(webView).lastLoadedUrl).lastPathSegment!!.let { trx -> trx to "${OiPayApi.RETURN_URL}?ref=x&$query".replace("TRX", trx) }

    @Test
    fun amountsOutsideMinAndMaxAreRefused() {
        openDeposit(apiConfig)
        // 20 is below the minimum of 50 and 9000 is above the maximum of 5000. Both are refused,
        // and no checkout opens.
        listOf("20", "9000").forEach { amount ->
            compose.onNodeWithTag("deposit_amount_field").performTextReplacement(amount)
            compose.clickTag("oipay_checkout_button")
            compose.waitForText("Enter an amount from ৳50 to ৳5000")
        }
        assertEquals(null, checkoutWebView())
    }

    @Test
    fun withoutKeysTheEasyCheckoutLinkOpens() {
        // With no API keys, the amount parameter of paymentUrl is replaced by the typed amount,
        // 100 becoming 150, and brandkey is kept.
        openDeposit(SensiConfig(paymentUrl = "https://oipay.top/easy/?brandkey=BK42&amount=100"))
        val webView = checkout("150")
        assertEquals("https://oipay.top/easy/?brandkey=BK42&amount=150", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aPaidCheckoutCreditsTheBalanceOnceAndTheTrxCannotBeReused() {
        val uid = openDeposit(apiConfig)
        val webView = checkout("300")
        // The checkout page is the API base URL without "/api/payment", followed by "/checkout/".
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(oiPay.baseUrl.removeSuffix("/api/payment") + "/checkout/"))
        val (trx, url) = returnUrl(webView, "transaction_id=TRX")
        // The trx is paid before the return link arrives, so verification credits it.
        oiPay.complete(trx, 300.0)
        navigate(webView, url)
        compose.waitForText("৳300 added to your balance.")
        assertEquals(300.0, read<UserProfile>("users/$uid")!!.balance, 0.0)
        assertTrue(snapshot("used_trx/$trx").exists())

        compose.clickText("OK")
        // A new checkout is opened, but the old return link with the first trx is sent. It is
        // refused and the balance stays at 300.
        navigate(checkout("300"), url)
        compose.waitForText("This Transaction ID ($trx) was already used")
        assertEquals(300.0, read<UserProfile>("users/$uid")!!.balance, 0.0)
    }

    @Test
    fun aTrxSentTwiceAtOnceOrLeftForReviewIsCreditedOnce() = runBlocking {
        val uid = signUp(mapOf("role" to "admin"))
        val payments = PaymentRepository(context)
        // The created payment link ends in the trx.
        val trx = OiPayApi.createPayment(apiConfig, "A", "a@mail.example", 80.0, "", uid).getOrThrow().substringAfterLast('/')
        assertTrue(payments.verifyDeposit(apiConfig, trx, 80.0, "").getOrThrow() is DepositOutcome.UnderReview)
        oiPay.complete(trx, 80.0)
        val together = CyclicBarrier(2)
        // The barrier releases both coroutines together on IO threads, so the two verifications
        // overlap.
        val outcomes = List(2) { async(Dispatchers.IO) { together.await(); payments.verifyDeposit(apiConfig, trx, 80.0, "") } }.awaitAll()
        assertEquals(1, outcomes.count { it.getOrNull() is DepositOutcome.Credited })
        // The under-review result left exactly one pending order.
        val underReview = readAll<PaymentOrder>("payments").single { it.status == "pending" }
        // Approving it would credit the trx a second time. The test expects failure, so the
        // balance stays at 80 instead of 160.
        assertTrue(payments.verifyAndApprovePayment(underReview.paymentId, "boss@mail.example").isFailure)
        assertEquals(80.0, read<UserProfile>("users/$uid")!!.balance, 0.0)
    }

    @Test
    fun anUnpaidCheckoutIsStoredForAdminReview() {
        val uid = openDeposit(apiConfig)
        val webView = checkout("300")
        val (trx, url) = returnUrl(webView, "transaction_id=TRX")
        // complete is never called, so the trx is still unpaid when the link arrives.
        navigate(webView, url)
        compose.waitForText("Under review")
        compose.waitForText("Payment is still Pending at OI PAY")
        compose.clickText("OK")
        compose.waitForText("REVIEW")
        // single() requires the review to have stored exactly one payment document.
        val order = runBlocking { db.collection("payments").snapshots().first() }.documents.single().toObject(PaymentOrder::class.java)!!
        assertEquals(listOf(uid, "pending", trx, 300.0), listOf(order.userId, order.status, order.transactionRef, order.amount))
        assertEquals(0.0, read<UserProfile>("users/$uid")!!.balance, 0.0)
    }

    @Test
    fun cancellingTheCheckoutClosesItWithAMessage() {
        openDeposit(apiConfig)
        val webView = checkout("100")
        // A cancel link closes the dialog and shows a message instead of verifying.
        navigate(webView, returnUrl(webView, "cancel=1").second)
        compose.waitForText("Payment cancelled")
        compose.waitFor { checkoutWebView() == null }
    }
}
