/*
 * Monitors the deposit WebView's navigations and page loads and passes each URL to handleUrl,
 * along with the cancel and transaction callbacks and the resolved flag. A true result consumes a
 * navigation, and at page start it stops the load. Other non-http URLs are sent to the system as
 * intents, while http and https load in the WebView.
 */
package com.example.ui.deposit

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class OiPayWebViewClient(
    private val context: Context,
    private val onCancelled: () -> Unit,
    private val onTransaction: (String) -> Unit,
    private val resolvedState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Without a request URL, returning false lets the WebView load normally.
        val url = request?.url?.toString() ?: return false
        if (handleUrl(onCancelled, onTransaction, resolvedState, url)) return true
        // Non-web schemes (payment apps, intent: links) are handed to the system
        if (!url.startsWith("http")) {
            try {
                val intent = if (url.startsWith("intent:")) Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    // Restrict page-supplied intents to browsable targets, as browsers do
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing component and selector leaves the intent to resolve only by action,
                    // data and categories.
                    component = null
                    selector = null
                }
                else Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // NEW_TASK allows starting an activity from a context that may not be an Activity.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (_: Exception) {
            }
            // True either way, so the WebView never loads a non-http URL itself, whether or not an
            // app opened.
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
        super.onPageStarted(view, pageUrl, favicon)
        if (pageUrl != null && handleUrl(onCancelled, onTransaction, resolvedState, pageUrl)) {
            // Also catches loads that never pass through shouldOverrideUrlLoading, such as the
            // first loadUrl.
            view?.stopLoading()
        }
    }

    override fun onPageFinished(view: WebView?, pageUrl: String?) {
        super.onPageFinished(view, pageUrl)
        // Cleared here independently of progress reaching 100.
        loadingState.value = false
        // The same URL may already have been seen at page start, so handleUrl can receive it
        // twice.
        if (pageUrl != null) handleUrl(onCancelled, onTransaction, resolvedState, pageUrl)
    }
}
