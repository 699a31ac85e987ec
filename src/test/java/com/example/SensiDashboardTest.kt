/*
 * Covers the Sensi toolkit in both states. While locked, a tap on the overlay leads to activation.
 * While active, each control is used in turn: DPI, presets, one edited sensitivity, and reset. The
 * test then checks the spoken line, FPS optimizing, keep-screen-on and the display-settings intent
 * through Robolectric shadows.
 */
package com.example

import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class SensiDashboardTest {
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** The view that LocalView gives the screen (the ComposeView's inner view). */
    private fun composeView(): View =
        (compose.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)

    @Test
    fun lockedToolkitSendsATapToActivation() {
        signUp()
        compose.clickText("SENSI TOOLKIT")
        compose.clickTag("sensi_locked_overlay")
        compose.waitForText("VIA OIPAY (AUTO)")
    }

    @Test
    fun activeToolkitReadsTheDeviceAndAppliesEveryControl() {
        signUp(mapOf("sensiActive" to true))
        compose.clickText("SENSI TOOLKIT")
        compose.waitUntilGone("sensi_locked_overlay")
        compose.waitForText("dpi @ 60.0 Hz")

        // SetProgress moves the slider to 480. The value is shown as whole dpi.
        compose.onNodeWithTag("dpi_slider").performSemanticsAction(SemanticsActions.SetProgress) { it(480f) }
        compose.waitForText("480 dpi")
        compose.clickText("Fast Esports")
        compose.waitForText("95 / 98 / 88 / 85")
        compose.clickText("COD Mobile")
        compose.waitForText("90 / 88 / 78 / 72")
        // Moving the X slider changes only the first of the four numbers and renames the heading
        // to Custom. Reset then restores 85 / 90 / 75 / 70.
        compose.onNodeWithTag("sens_x_slider").performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        compose.waitForText("40 / 88 / 78 / 72")
        compose.waitForText("SENSITIVITY (Custom)")
        compose.clickTag("reset_button")
        compose.waitForText("85 / 90 / 75 / 70")

        // The init listener is invoked by hand with SUCCESS before the voice button is pressed, so
        // the app sees a ready engine.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.clickTag("test_voice_button")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertTrue(tts.lastSpokenText.startsWith("Wizz Max Gaming Sensi Engine Activated"))

        compose.clickTag("optimize_fps_button")
        compose.waitForText("Garbage collection complete.")

        // keepScreenOn is read from the view that LocalView gives, and waitFor lets posted work
        // run before each check.
        assertFalse(composeView().keepScreenOn)
        compose.clickText("Keep screen on")
        compose.waitFor { composeView().keepScreenOn }

        compose.clickText("Display settings")
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(compose.activity.application).nextStartedActivity.action)
    }
}
