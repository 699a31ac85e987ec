/*
 * Checks which screen a fresh launch reaches. A signed-out start passes the splash and then shows
 * sign-in, while a signed-up user lands on the dashboard.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedOutStartShowsSplashThenSignIn() {
        // Freezing the Compose clock holds the splash on screen. Resuming the clock lets it move
        // on to sign-in.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("WIZZ MAX").assertExists()
        compose.mainClock.autoAdvance = true
        compose.waitForText("CREATE ACCOUNT")
        compose.onNodeWithText("WIZZ MAX").assertDoesNotExist()
    }

    @Test
    fun signedInStartShowsDashboard() {
        signUp(name = "starter")
        compose.waitForText("Welcome, starter")
        compose.onNodeWithText("SIGN IN").assertDoesNotExist()
    }
}
