/*
 * Copies the WebView's load progress into Compose state: the percentage, plus a loading flag that
 * is true until progress reaches 100.
 */
package com.example.ui.deposit

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class OiPayChromeClient(
    private val progressState: MutableIntState,
    private val loadingState: MutableState<Boolean>,
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressState.intValue = newProgress
        loadingState.value = newProgress < 100
    }
}
