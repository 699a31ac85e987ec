/*
 * Models a payment order whose fields all have defaults, so a bare instance is a pending 100.0 BDT
 * order, and flattens it into a string-keyed map.
 */
package com.example.data.model

import com.google.firebase.Timestamp

data class PaymentOrder(
    val paymentId: String = "",
    val userId: String = "",
    val userEmail: String = "",
    val userName: String = "",
    val amount: Double = 100.0,
    val currency: String = "BDT",
    val product: String = "Sensi Activation",
    val status: String = "pending",
    val gateway: String = "OiPay",
    val transactionRef: String = "",
    val createdAt: Timestamp? = null,
    val verifiedAt: Timestamp? = null,
    val verifiedBy: String = ""
) {
    /**
     * filterValues drops createdAt and verifiedAt while they are null, so an order built only from
     * defaults maps to eleven keys rather than thirteen.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "paymentId" to paymentId,
        "userId" to userId,
        "userEmail" to userEmail,
        "userName" to userName,
        "amount" to amount,
        "currency" to currency,
        "product" to product,
        "status" to status,
        "gateway" to gateway,
        "transactionRef" to transactionRef,
        "createdAt" to createdAt,
        "verifiedAt" to verifiedAt,
        "verifiedBy" to verifiedBy
    ).filterValues { it != null }
}
