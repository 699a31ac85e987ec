/*
 * Walks one account through the Profile screen. The account is created with the sign-in form, and
 * its email and role are checked. It is renamed twice, its stored document is changed behind the
 * screen, Profile is reopened, and the account signs out. Assertions check both the UI and the
 * users/<uid> document, so they confirm that the screen writes through to storage.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.data.model.UserProfile
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Uses performTextReplacement so the old name is replaced whole, not appended to.
     */
    private fun rename(to: String) {
        compose.onNodeWithContentDescription("Edit Name").performClick()
        compose.onNodeWithText("Display Name").performTextReplacement(to)
        compose.clickText("SAVE")
    }

    @Test
    fun showsTheProfileSavesANewNameAndSignsOut() {
        compose.waitForTag("email_field")
        compose.onNodeWithTag("email_field").performTextInput("gamer@mail.example")
        compose.onNodeWithTag("password_field").performTextInput("secret1")
        compose.clickTag("create_account_button")
        compose.clickText("PROFILE")
        compose.waitForText("gamer@mail.example")
        compose.waitForText("Role: user")
        val uid = Firebase.auth.currentUser!!.uid

        // Surrounding spaces are expected to be trimmed before saving. The blank name in the next
        // rename must leave the stored name unchanged.
        rename("  Pro Gamer  ")
        compose.waitForText("Pro Gamer")
        assertEquals("Pro Gamer", read<UserProfile>("users/$uid")!!.name)
        rename("   ")
        assertEquals("Pro Gamer", read<UserProfile>("users/$uid")!!.name)

        // A change to the stored profile and the rename both show when Profile is opened again.
        runBlocking { db.collection("users").document(uid).update(mapOf("balance" to 77.0, "sensiActive" to true)).await() }
        // Balance 77.0 is expected to show as ৳77, with no decimals.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.clickText("PROFILE")
        compose.waitForText("Balance: ৳77")
        compose.waitForText("Sensi: Active")
        compose.onNodeWithText("Pro Gamer").assertExists()

        compose.clickTag("sign_out_button")
        compose.waitForText("CREATE ACCOUNT")
        assertNull(Firebase.auth.currentUser)
    }
}
