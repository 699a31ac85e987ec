/*
 * Holds the shop's site links and on/off flags, all with defaults, and turns them into a key-value
 * map through toMap.
 */
package com.example.data.model

import com.google.firebase.Timestamp

data class WebsitesConfig(
    val topupUrl: String = "https://topup.shop.example",
    val gadgetUrl: String = "https://gadget.shop.example",
    val mainWebsite: String = "https://shop.example",
    val topupEnabled: Boolean = true,
    val gadgetEnabled: Boolean = true,
    val updatedAt: Timestamp? = null
) {
    fun toMap(): Map<String, Any> {
        // Only updatedAt can be null, so a default config maps to five entries, and six once
        // updatedAt is set.
        return mapOf(
            "topupUrl" to topupUrl,
            "gadgetUrl" to gadgetUrl,
            "mainWebsite" to mainWebsite,
            "topupEnabled" to topupEnabled,
            "gadgetEnabled" to gadgetEnabled,
            "updatedAt" to updatedAt
        ).filterValues { it != null } as Map<String, Any>
    }
}
