/*
 * Holds price, currency, payment link, keys, deposit limits and activation length for one settings
 * record, and flattens them into a string-keyed map.
 */
package com.example.data.model

import com.google.firebase.Timestamp

/**
 * All parameters have defaults, so Kotlin also generates a no-argument constructor.
 */
data class SensiConfig(
    val enabled: Boolean = true,
    val price: Double = 100.0,
    val currency: String = "BDT",
    val paymentUrl: String = "https://oipay.top/easy/?brandkey=YOUR_BRAND_KEY&amount=100",
    val activationDurationDays: Int = 30,
    val helpVideoUrl: String = "",
    val oipayApiKey: String = "",
    val oipaySecretKey: String = "",
    val oipayBrandKey: String = "",
    val oipayApiBaseUrl: String = "https://pay.oipay.top/api/payment",
    val minDeposit: Double = 10.0,
    val maxDeposit: Double = 25000.0,
    val updatedAt: Timestamp? = null
) {
    fun toMap(): Map<String, Any?> {
        // Keys mirror the property names; filterValues drops nulls, and only updatedAt is
        // nullable, so an unset timestamp is left out rather than stored as null.
        return mapOf(
            "enabled" to enabled,
            "price" to price,
            "currency" to currency,
            "paymentUrl" to paymentUrl,
            "activationDurationDays" to activationDurationDays,
            "helpVideoUrl" to helpVideoUrl,
            "oipayApiKey" to oipayApiKey,
            "oipaySecretKey" to oipaySecretKey,
            "oipayBrandKey" to oipayBrandKey,
            "oipayApiBaseUrl" to oipayApiBaseUrl,
            "minDeposit" to minDeposit,
            "maxDeposit" to maxDeposit,
            "updatedAt" to updatedAt
        ).filterValues { it != null }
    }
}
