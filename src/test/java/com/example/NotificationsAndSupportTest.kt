/*
 * Tests the notifications list and the support screen for a signed-up user. Notifications are
 * seeded with createdAt seconds, to check newest-first order, filtering by target and marking one
 * read on tap. Support channels are checked through the intents that Robolectric records for the
 * application.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.data.model.InAppNotification
import com.example.data.model.SupportConfig
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsAndSupportTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun ownAndBroadcastNotificationsShowNewestFirstAndATapMarksOneRead() {
        val uid = signUp()
        // Own at 1000, broadcast at 2000, and another user's at 3000, which must stay hidden.
        put("notifications/own", InAppNotification("own", "Your order", "Paid", targetUserId = uid, createdAt = Timestamp(1_000, 0)).toMap())
        put("notifications/all", InAppNotification("all", "Season start", "Go!", createdAt = Timestamp(2_000, 0)).toMap())
        put("notifications/other", InAppNotification("other", "Not yours", "-", targetUserId = "someone", createdAt = Timestamp(3_000, 0)).toMap())
        compose.clickText("NOTIFICATIONS")
        compose.waitForText("Your order")
        val texts = compose.screenTexts()
        // The newer broadcast is listed above the user's own notification.
        assertTrue(texts.indexOf("Season start") < texts.indexOf("Your order"))
        assertTrue("Not yours" !in texts)
        // One NEW badge for each unread notification shown.
        assertEquals(2, compose.onAllNodesWithText("NEW").fetchSemanticsNodes().size)

        compose.clickText("Your order")
        // Tapping marks only that notification read. The broadcast stays unread, leaving one
        // badge.
        compose.waitFor { compose.onAllNodesWithText("NEW").fetchSemanticsNodes().size == 1 }
        assertEquals(true, read<InAppNotification>("notifications/own")!!.read)
        assertEquals(false, read<InAppNotification>("notifications/all")!!.read)
    }

    @Test
    fun supportChannelsOpenTheirLinksAndMail() {
        signUp()
        put("app_config/support", SupportConfig(telegram = "https://t.me/squad_help", whatsapp = "+88 0171", email = "help@mail.example").toMap())
        compose.clickText("SUPPORT")
        compose.waitForText("https://t.me/squad_help")
        // The shadow records started intents, and nextStartedActivity takes them one at a time in
        // start order.
        val started = shadowOf(compose.activity.application)

        compose.clickText("Telegram Community")
        assertEquals("https://t.me/squad_help", started.nextStartedActivity.dataString)
        compose.clickText("WhatsApp Helpdesk")
        // The plus sign and space are removed from "+88 0171" to build the wa.me link.
        assertEquals("https://wa.me/880171", started.nextStartedActivity.dataString)
        compose.clickText("Email Support")
        val mail = started.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@mail.example", mail.action to mail.dataString)
        // After the three links open, the support screen is still shown.
        compose.waitForText("Quick Support FAQs")
    }
}
