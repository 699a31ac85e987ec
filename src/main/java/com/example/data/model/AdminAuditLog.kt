/*
 * Describes one admin action record and converts it to a string-keyed map.
 */
package com.example.data.model

import com.google.firebase.Timestamp

data class AdminAuditLog(
    val logId: String = "",
    val adminUid: String = "",
    val adminEmail: String = "",
    val action: String = "",
    val targetUserId: String = "",
    val details: String = "",
    val createdAt: Timestamp? = null
) {
    fun toMap(): Map<String, Any> {
        // When createdAt is null its key is dropped rather than stored as null, so the unchecked
        // cast yields only non-null values.
        return mapOf(
            "logId" to logId,
            "adminUid" to adminUid,
            "adminEmail" to adminEmail,
            "action" to action,
            "targetUserId" to targetUserId,
            "details" to details,
            "createdAt" to createdAt
        ).filterValues { it != null } as Map<String, Any>
    }
}
