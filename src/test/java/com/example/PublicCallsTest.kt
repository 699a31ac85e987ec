/*
 * Calls NotificationRepository and SensiViewModel directly, with no screen. The second test
 * collects uiState in a MainScope, as a screen would. It idles the main looper after each call so
 * that posted work has run before the payments collection is read.
 */
package com.example

import android.os.Looper
import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.repository.AppConfigRepository
import com.example.data.repository.NotificationRepository
import com.example.data.repository.PaymentRepository
import com.example.data.repository.UserRepository
import com.example.ui.sensi.SensiViewModel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 18: the public calls that no screen makes, run as a caller runs them. */
@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    @get:Rule val reset = StandInReset()

    @Test
    fun aBroadcastNotificationReachesEveryUser() = runBlocking {
        val repository = NotificationRepository(context)
        repository.sendBroadcastNotification("Maintenance", "Back at 6", type = "system").getOrThrow()
        // A broadcast is stored with targetUserId "all", so any uid observes it. single() also
        // fails if more than one notification comes back.
        val seen = repository.observeNotifications("any-user").first().single()
        assertEquals(listOf("Maintenance", "Back at 6", "system", "all", false), listOf(seen.title, seen.message, seen.type, seen.targetUserId, seen.read))
        repository.markAsRead(seen.notificationId).getOrThrow()
        // The read flag lives on the shared broadcast, so marking it read for one user makes it
        // read for every other user too.
        assertEquals(true, repository.observeNotifications("other-user").first().single().read)
    }

    @Test
    fun theSensiPaymentFlowCreatesAPendingOrderOpensThePaymentLinkAndTakesAManualRef() {
        val uid = signUp()
        put("app_config/sensi", SensiConfig(price = 175.0, currency = "USD", paymentUrl = "https://pay.test/sensi?amount=175").toMap())
        val viewModel = SensiViewModel(UserRepository(context), AppConfigRepository(context), PaymentRepository(context))
        val screen = MainScope().apply { launch { viewModel.uiState.collect {} } } // as a screen collects it
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.startPaymentFlow(context)
        shadowOf(Looper.getMainLooper()).idle()
        val order = readAll<PaymentOrder>("payments").single()
        assertEquals(listOf(uid, "pending", "Sensi System Activation", 175.0, "USD"), listOf(order.userId, order.status, order.product, order.amount, order.currency))
        // The configured paymentUrl is opened unchanged as the data of the started activity.
        assertEquals("https://pay.test/sensi?amount=175", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        // The blank reference is expected to be ignored. The second reference is trimmed and
        // stored on the order.
        viewModel.submitManualTransactionRef(order.paymentId, "   ")
        viewModel.submitManualTransactionRef(order.paymentId, "  TRX9A ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("TRX9A", read<PaymentOrder>("payments/${order.paymentId}")!!.transactionRef)
        // Cancelling the scope ends the uiState collector.
        screen.cancel()
    }
}
