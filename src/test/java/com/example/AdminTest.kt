/*
 * Robolectric Compose tests of the admin panel. Before each test, an admin is signed up and two
 * ordinary users are seeded. The test then drives one admin screen and checks the stored documents
 * and the admin_logs audit entries that each action writes. Payment orders all belong to the
 * seeded user "rookie", and their createdAt seconds set the order in which lists show them.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.data.model.AdminAuditLog
import com.example.data.model.GeneralConfig
import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.model.UserProfile
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminTest {
    /**
     * With order 0, the reset rule wraps the compose rule, so it runs around the activity launch.
     */
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var adminUid: String
    private val chief = uniqueName("chief")
    private val chiefEmail = "$chief@mail.example"

    @Before
    fun signInAsAdmin() {
        // With the admin, the totals are 3 users, 1 Sensi active (vet), 1 blocked (vet) and 1
        // admin, which the dashboard test expects.
        adminUid = signUp(mapOf("role" to "admin"), name = chief)
        put("users/rookie", UserProfile(uid = "rookie", name = "Rookie", email = "rookie@mail.example", balance = 10.0).toMap())
        put("users/vet", UserProfile(uid = "vet", name = "Veteran", email = "vet@mail.example", sensiActive = true, isBlocked = true).toMap())
        compose.clickText("ADMIN PANEL")
    }

    /**
     * All orders are for rookie. seconds becomes createdAt, which sets their place in the payments
     * list.
     */
    private fun order(id: String, product: String, status: String, amount: Double, seconds: Long = 1_000) =
        put("payments/$id", PaymentOrder(id, "rookie", "rookie@mail.example", "Rookie", amount, product = product, status = status, createdAt = Timestamp(seconds, 0)).toMap())

    /**
     * Pairs each action with its target uid, so checks don't depend on generated log ids.
     */
    private fun actions() = readAll<AdminAuditLog>("admin_logs").map { it.action to it.targetUserId }

    @Test
    fun dashboardCountsUsersPaymentsAndRevenue() {
        order("p1", "Balance Deposit", "pending", 50.0)
        order("p2", "Sensi Activation", "pending", 100.0)
        order("p3", "Balance Deposit", "success", 300.0)
        order("p4", "Balance Deposit", "failed", 999.0)
        // Only success orders count toward revenue: p3 gives ৳300. The failed 999 is excluded, and
        // p1 and p2 make 2 pending.
        compose.waitForText("৳300")
        val texts = compose.screenTexts()
        // Each figure is read as the screen text right after its label, so this relies on every
        // label being followed directly by its value.
        val counts = listOf("USERS", "SENSI ACTIVE", "BLOCKED", "ADMINS", "PENDING PAYMENTS", "SUCCESS PAYMENTS", "REVENUE")
            .associateWith { texts[texts.indexOf(it) + 1] }
        assertEquals(listOf("3", "1", "1", "1", "2", "1", "৳300"), counts.values.toList())
    }

    @Test
    fun usersAreSearchedAndEachActionIsAppliedAndLogged() {
        compose.clickTag("admin_users_button")
        compose.onNodeWithTag("user_search_field").performTextInput("ROOK")
        // "ROOK" matches rookie without regard to case, so the list drops Veteran and the admin's
        // own entry.
        compose.waitFor { "Veteran" !in compose.screenTexts() }
        compose.onNodeWithText(chiefEmail).assertDoesNotExist()

        // Each action starts by tapping rookie's row. It waits for that action's feedback before
        // the next one runs.
        fun act(action: String, feedback: String) {
            compose.clickText("rookie@mail.example")
            compose.clickTag(action)
            compose.waitForText(feedback)
        }
        act("ACTIVATE SENSI", "Sensi status updated to true")
        act("BLOCK USER", "User block status updated to true")
        act("MAKE ADMIN", "Role updated to admin")
        val rookie = read<UserProfile>("users/rookie")!!
        assertTrue(rookie.sensiActive && rookie.isBlocked && rookie.isAdmin())
        assertTrue(snapshot("admins/rookie").exists())
        act("DELETE USER", "User deleted")
        assertFalse(snapshot("users/rookie").exists())
        // Compared as a set because the order of the log entries is not checked. All four entries
        // target rookie.
        assertEquals(
            setOf("ADMIN_ACTIVATED_SENSI", "ADMIN_BLOCKED_USER", "ADMIN_CHANGED_ROLE", "ADMIN_DELETED_USER").map { it to "rookie" }.toSet(),
            actions().toSet()
        )
        // single() fails if entries come from more than one admin uid.
        assertEquals(adminUid, readAll<AdminAuditLog>("admin_logs").map { it.adminUid }.distinct().single())
    }

    @Test
    fun approvingADepositCreditsTheBalanceAndRejectingMarksItFailed() {
        // dep is newer (2000) than sensi (1000), so dep's approve button comes first.
        order("dep", "Balance Deposit", "pending", 200.0, seconds = 2_000)
        order("sensi", "Sensi Activation", "pending", 100.0, seconds = 1_000)
        compose.clickTag("admin_payments_button")
        compose.waitForText("2 TRANSACTIONS FOUND")
        compose.onAllNodesWithText("APPROVE & ACTIVATE")[0].scrollAndClick()
        compose.clickText("CONFIRM APPROVAL")
        compose.waitFor { read<PaymentOrder>("payments/dep")!!.status == "success" }
        // The seeded balance of 10 plus the 200 deposit gives 210.
        assertEquals(210.0, read<UserProfile>("users/rookie")!!.balance, 0.0)
        assertEquals("Admin: $chiefEmail", read<PaymentOrder>("payments/dep")!!.verifiedBy)

        // The first REJECT opens a confirmation. Its REJECT is the last node with that text.
        compose.clickText("REJECT")
        compose.waitForText("MARK AS FAILED")
        compose.onAllNodesWithText("REJECT").onLast().performClick()
        compose.waitFor { read<PaymentOrder>("payments/sensi")!!.status == "failed" }
        assertFalse(read<UserProfile>("users/rookie")!!.sensiActive)
        // Sorted by target, descending, so "rookie" comes before "". The status change is logged
        // with an empty target.
        assertEquals(listOf("ADMIN_VERIFIED_PAYMENT" to "rookie", "ADMIN_UPDATED_PAYMENT_STATUS" to ""), actions().sortedBy { it.second }.reversed())
        compose.clickText("FAILED")
        // Only the rejected sensi order matches FAILED.
        compose.waitForText("1 TRANSACTIONS FOUND")
    }

    @Test
    fun configEditsAreSavedWithAnAuditEntry() {
        compose.clickTag("admin_config_button")
        compose.waitForText("Global Announcement Banner")
        // The padding is removed before saving, as the trimmed stored value shows.
        compose.onNodeWithText("Global Announcement Banner").performTextReplacement("  Season 5 is live ")
        compose.clickTag("save_general_config_button")
        compose.waitFor { read<GeneralConfig>("app_config/general")?.announcement == "Season 5 is live" }
        assertEquals(listOf("ADMIN_CHANGED_GENERAL_CONFIG" to ""), actions())
        assertEquals(chiefEmail, readAll<AdminAuditLog>("admin_logs").single().adminEmail)

        // The screen picks up this direct write (149.99 appears). Saving a new duration then keeps
        // price and deposit bounds exactly.
        put("app_config/sensi", SensiConfig(price = 149.99, minDeposit = 12.5, maxDeposit = 999.75).toMap())
        compose.waitForText("149.99")
        compose.onNodeWithText("Access Duration (Days)").performTextReplacement("45")
        compose.clickTag("save_sensi_config_button")
        compose.waitFor { read<SensiConfig>("app_config/sensi")!!.activationDurationDays == 45 }
        assertEquals(listOf(149.99, 12.5, 999.75), read<SensiConfig>("app_config/sensi")!!.let { listOf(it.price, it.minDeposit, it.maxDeposit) })
    }

    @Test
    fun auditLogsShowNewestFirst() {
        put("admin_logs/a", AdminAuditLog("a", adminUid, chiefEmail, "OLD_ACTION", createdAt = Timestamp(1_000, 0)).toMap())
        put("admin_logs/b", AdminAuditLog("b", adminUid, chiefEmail, "NEW_ACTION", createdAt = Timestamp(2_000, 0)).toMap())
        compose.clickTag("admin_logs_button")
        compose.waitForText("OLD_ACTION")
        val texts = compose.screenTexts()
        // createdAt 2000 is listed above 1000, newest first.
        assertTrue(texts.indexOf("NEW_ACTION") < texts.indexOf("OLD_ACTION"))
    }
}
