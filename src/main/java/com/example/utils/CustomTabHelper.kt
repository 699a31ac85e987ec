package com.example.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object CustomTabHelper {
    /**
     * Opens [url] in a custom tab, or with a plain view intent where no browser takes one. Where no
     * app takes that either (an empty or scheme-less link), nothing is started.
     */
    fun openUrl(context: Context, url: String) {
        val uri = Uri.parse(url)
        try {
            val customTab = CustomTabsIntent.Builder().build()
            customTab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            customTab.launchUrl(context, uri)
        } catch (e: ActivityNotFoundException) {
            try { context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (e: ActivityNotFoundException) {}
        }
    }
}
