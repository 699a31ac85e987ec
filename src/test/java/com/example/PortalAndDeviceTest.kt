/*
 * Drives MainActivity through Compose and Robolectric shadows to check the top-up and gadget
 * portals and the device-info screen. Before each test, a fresh account is signed up and the
 * portal URLs are stored under app_config/websites. portalOpens first waits until the embedded
 * WebView has loaded the configured URL. It then checks that the open button fires an ACTION_VIEW
 * intent for that same URL.
 */
package com.example

import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.data.model.WebsitesConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalAndDeviceTest {
    /**
     * order = 0 makes the reset run before the activity rule starts MainActivity, so the app never
     * sees the previous test's user or documents.
     */
    @get:Rule(order = 0) val reset = StandInReset()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun signIn() {
        signUp()
        put("app_config/websites", WebsitesConfig(topupUrl = "https://topup.test/shop", gadgetUrl = "https://gadget.test/store").toMap())
    }

    private fun portalOpens(tile: String, url: String) {
        compose.clickText(tile)
        compose.waitFor { webView()?.let { shadowOf(it).lastLoadedUrl } == url }
        compose.clickTag("open_portal_button")
        val intent = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    private fun webView(): WebView? {
        // Depth-first search of the view tree: the first WebView found is returned, or null when
        // none is attached yet.
        fun find(view: android.view.View): WebView? = view as? WebView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(compose.activity.window.decorView)
    }

    @Test
    fun topUpPortalOpensTheConfiguredUrl() = portalOpens("TOP UP", "https://topup.test/shop")

    @Test
    fun gadgetPortalOpensTheConfiguredUrl() = portalOpens("GADGETS", "https://gadget.test/store")

    @Test
    fun aLinkThatNoAppCanOpenLeavesThePortalInPlace() {
        put("app_config/websites", WebsitesConfig(gadgetUrl = "gadget.test/store").toMap())
        // checkActivities(true) makes an intent that no activity resolves start nothing. The
        // scheme-less gadget URL is such an intent, and the portal button must still be shown
        // afterwards.
        val started = shadowOf(compose.activity.application).apply { checkActivities(true) }
        compose.clickText("GADGETS")
        compose.waitFor { webView()?.let { shadowOf(it).lastLoadedUrl } == "gadget.test/store" }
        compose.clickTag("open_portal_button")
        assertNull(started.nextStartedActivity)
        compose.waitForTag("open_portal_button")
    }

    @Test
    fun deviceInformationShowsTheReadings() {
        compose.clickText("DEVICE INFO")
        compose.waitForText("robolectric")
        compose.waitForText("(SDK 35)")
        compose.waitForText("App version")
    }
}
