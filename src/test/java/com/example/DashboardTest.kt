/*
 * Tests the dashboard for a signed-up user. It checks that profile fields, general config and the
 * unread-notification count appear. It also checks that each tile opens its screen and that back
 * returns to the dashboard, with the admin tile shown only for the admin role.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.data.model.GeneralConfig
import com.example.data.model.InAppNotification
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsProfileConfigAndUnreadCountWithoutTheAdminTile() {
        // The balance shows as ৳250 and the Sensi status as active.
        val uid = signUp(mapOf("balance" to 250.0, "sensiActive" to true), name = "ace")
        put("app_config/general", GeneralConfig(maintenanceMode = true, announcement = "Cup final tonight").toMap())
        // n1 is unread and addressed to this user. n2 is already read, so the count is 1.
        put("notifications/n1", InAppNotification("n1", "Hi", "Welcome", targetUserId = uid).toMap())
        put("notifications/n2", InAppNotification("n2", "Read", "Old", targetUserId = "all", read = true).toMap())
        compose.waitForText("Welcome, ace")
        compose.waitForText("1 unread notifications")
        listOf("৳250", "SENSI ACTIVE", "Cup final tonight", "MAINTENANCE MODE").forEach {
            // substring allows each value to sit inside longer text.
            compose.onNodeWithText(it, substring = true).assertExists()
        }
        compose.onNodeWithText("ADMIN PANEL").assertDoesNotExist()
    }

    @Test
    fun tilesOpenEveryScreenAndAdminsGetTheAdminTile() {
        signUp(mapOf("role" to "admin"))
        compose.waitForText("SENSI LOCKED")
        // Each tile is paired with text found only on the screen it opens.
        mapOf(
            "SENSI TOOLKIT" to "SENSI DASHBOARD",
            "ADD MONEY" to "ADD MONEY VIA OI PAY",
            "TOP UP" to "TOP UP PORTAL",
            "GADGETS" to "GADGET SHOP",
            "DEVICE INFO" to "DEVICE INFORMATION",
            "PROFILE" to "SIGN OUT",
            "NOTIFICATIONS" to "No Notifications Yet",
            "SUPPORT" to "SUPPORT & HELP",
            "ADMIN PANEL" to "MANAGE USERS"
        ).forEach { (tile, screen) ->
            compose.clickText(tile)
            compose.waitForText(screen)
            // Back goes through the activity's dispatcher on the UI thread. "SENSI LOCKED" then
            // confirms that the dashboard is back.
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            compose.waitForText("SENSI LOCKED")
        }
    }
}
