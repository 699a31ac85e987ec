/*
 * Tests sign-up, sign-in errors and admin login through the UI against Firebase Auth. Profile and
 * admins documents are then read back from the database. enter waits for the email field before
 * typing both credentials.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import com.example.data.model.UserProfile
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * performTextInput appends to any existing text instead of replacing it.
     */
    private fun enter(email: String, password: String) {
        compose.waitForTag("email_field")
        compose.onNodeWithTag("email_field").performTextInput(email)
        compose.onNodeWithTag("password_field").performTextInput(password)
    }

    @Test
    fun signUpSyncsTheProfileAndOpensTheDashboard() {
        enter("newbie@mail.example", "secret1")
        compose.clickTag("create_account_button")
        // The greeting uses the email's local part, "newbie".
        compose.waitForText("Welcome, newbie")
        val profile = read<UserProfile>("users/${Firebase.auth.currentUser!!.uid}")!!
        assertEquals("newbie@mail.example", profile.email)
        assertEquals("user", profile.role)
        // Robolectric reports Build.MODEL as "robolectric", so the stored device info comes from
        // the running device values.
        assertEquals("robolectric", profile.deviceInfo!!["model"])
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreReported() {
        compose.clickTag("sign_in_button")
        compose.waitForText("Enter your email and password")
        assertNull(Firebase.auth.currentUser)

        // The account is created directly and then signed out, so the wrong password is entered
        // against a known user.
        runBlocking { Firebase.auth.createUserWithEmailAndPassword("known@mail.example", "right-one").await() }
        Firebase.auth.signOut()
        enter("known@mail.example", "wrong-one")
        compose.clickTag("sign_in_button")
        compose.waitForText("The password is invalid.")
        assertNull(Firebase.auth.currentUser)

        compose.onNodeWithTag("password_field").performTextInput("x")
        compose.onNodeWithTag("email_field").performTextInput("x")
        compose.clickTag("sign_in_button")
        compose.waitForText("There is no user record")
    }

    @Test
    fun loginKeepsAnAdminRoleAndSeedsItsAdminsEntry() {
        // The admin role is set at sign-up. Signing in again must keep it, which the ADMIN PANEL
        // tile shows, and must create admins/<uid>.
        val uid = signUp(mapOf("role" to "admin"), name = "boss")
        Firebase.auth.signOut()
        enter("boss@mail.example", "secret1")
        compose.clickTag("sign_in_button")
        compose.waitForText("ADMIN PANEL")
        assertNotNull(snapshot("admins/$uid").takeIf { it.exists() })
    }
}
