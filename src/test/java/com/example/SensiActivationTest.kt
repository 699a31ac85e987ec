/*
 * Opens the activation screen from the locked Sensi toolkit and checks what happens when the
 * user's balance covers the Sensi price and when it falls short.
 */
package com.example

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import com.example.data.model.SensiConfig
import com.example.data.model.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SensiActivationTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun openActivation() {
        compose.clickText("SENSI TOOLKIT")
        compose.clickTag("sensi_locked_overlay")
        compose.waitForText("Your balance")
    }

    @Test
    fun enoughBalanceDebitsThePriceAndUnlocksTheToolkit() {
        val uid = signUp(mapOf("balance" to 150.0))
        // A balance of 150 against a price of 120: activation debits 120, leaving 30.
        put("app_config/sensi", SensiConfig(price = 120.0).toMap())
        openActivation()
        compose.clickTag("activate_with_balance_button")
        compose.waitForText("DEVICE TELEMETRY")
        compose.waitUntilGone("sensi_locked_overlay")
        val profile = read<UserProfile>("users/$uid")!!
        assertEquals(30.0, profile.balance, 0.0)
        assertTrue(profile.sensiActive)
    }

    @Test
    fun aShortfallOpensTheDepositWithTheMissingAmount() {
        // No app_config/sensi document is stored here. The expected shortfall of 70 from a balance
        // of 30 means a price of 100 is in effect, and the balance button is hidden.
        signUp(mapOf("balance" to 30.0))
        openActivation()
        compose.onNodeWithTag("activate_with_balance_button").assertDoesNotExist()
        compose.clickText("ADD ৳70 VIA OIPAY")
        compose.waitForTag("deposit_amount_field")
        // The deposit field is prefilled with the missing amount, written without decimals.
        compose.onNodeWithTag("deposit_amount_field").assert(hasText("70"))
    }
}
