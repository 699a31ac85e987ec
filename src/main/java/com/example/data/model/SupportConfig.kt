/*
 * Holds support contact channels (link, phone, chat link, email) and converts them to a
 * string-keyed map for storage.
 */
package com.example.data.model

import com.google.firebase.Timestamp

data class SupportConfig(
    val supportUrl: String = "https://support.example",
    val whatsapp: String = "+10000000000",
    val telegram: String = "https://t.me/example_support",
    val email: String = "support@support.example",
    val updatedAt: Timestamp? = null
) {
    fun toMap(): Map<String, Any?> {
        // Only updatedAt can be null, so filterValues omits just that key when it is unset.
        return mapOf(
            "supportUrl" to supportUrl,
            "whatsapp" to whatsapp,
            "telegram" to telegram,
            "email" to email,
            "updatedAt" to updatedAt
        ).filterValues { it != null }
    }
}
