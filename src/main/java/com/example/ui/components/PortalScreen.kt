/*
 * Shows a titled page with a button that hands the URL to CustomTabHelper and, below it, an
 * embedded WebView filling the remaining height. The WebView is created once by the factory. The
 * update block then runs on recomposition and loads url only when the view's current URL differs,
 * so unrelated recompositions do not reload the page.
 */
package com.example.ui.components

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.utils.CustomTabHelper

/** A web portal shown in place, with a button that opens it in the browser. */
@Composable
fun PortalScreen(
    title: String,
    url: String,
    onBack: () -> Unit,
    openIcon: @Composable (() -> Unit)? = null
) {
    val context = LocalContext.current
    Scaffold(
        topBar = { WizzTopAppBar(title, showBack = true, onBack = onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            CyberButton(
                text = "OPEN IN BROWSER",
                onClick = { CustomTabHelper.openUrl(context, url) },
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                icon = openIcon,
                testTag = "open_portal_button"
            )
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // JavaScript and DOM storage are switched on for the page. A plain
                        // WebViewClient makes link taps load inside this WebView instead of
                        // handing them to another app.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = WebViewClient()
                    }
                },
                update = { webView -> if (webView.url != url) webView.loadUrl(url) },
                modifier = Modifier.weight(1f).fillMaxWidth()
            )
        }
    }
}
