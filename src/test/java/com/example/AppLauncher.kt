package com.example

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.data.model.SensiConfig
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.oipay.OiPayStandInServer

/**
 * The README's start command (not a test: surefire's default includes skip it). Starts the OI PAY
 * stand-in with the app's Sensi config pointed at it, launches the launcher activity under
 * Robolectric, prints the texts on screen once the splash has passed and, where native graphics
 * run (-Drobolectric.graphicsMode=NATIVE, x86_64), saves target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val oiPay = OiPayStandInServer("standin-api-key", "standin-secret-key", "standin-brand-key").start()
        put("app_config/sensi", SensiConfig(oipayApiKey = "standin-api-key", oipaySecretKey = "standin-secret-key",
            oipayBrandKey = "standin-brand-key", oipayApiBaseUrl = oiPay.baseUrl).toMap())
        println("OI PAY stand-in at ${oiPay.baseUrl}")
        compose.waitForText("CREATE ACCOUNT")
        println("Screen texts:")
        compose.screenTexts().forEach { println("  $it") }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            println("Screenshot: ${screenshot().absolutePath}")
        } else {
            println("No screenshot: native graphics are off on this machine (${System.getProperty("os.arch")}).")
        }
        oiPay.stop()
    }

    private fun screenshot(): File {
        val window = compose.activity.window
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        return File("target/app-start.png").also { ImageIO.write(image, "png", it) }
    }
}
