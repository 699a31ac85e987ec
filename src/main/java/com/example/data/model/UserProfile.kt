/*
 * Holds one user's account record, with every field defaulted so it can be built with no
 * arguments; isAdmin reads the role, and toMap turns the record into a key-value map without unset
 * fields.
 */
package com.example.data.model

import com.google.firebase.Timestamp

data class UserProfile(
    val uid: String = "",
    val name: String = "",
    val email: String = "",
    val role: String = "user",
    val sensiActive: Boolean = false,
    val balance: Double = 0.0,
    val sensiActivatedAt: Timestamp? = null,
    val sensiExpiresAt: Timestamp? = null,
    val isBlocked: Boolean = false,
    val createdAt: Timestamp? = null,
    val lastLogin: Timestamp? = null,
    val deviceInfo: Map<String, Any>? = null
) {
    /**
     * Exact, case-sensitive match, so the default role "user" gives false.
     */
    fun isAdmin(): Boolean = role == "admin"

    fun toMap(): Map<String, Any> {
        // Filtering drops the five nullable fields when unset, so a default profile maps to seven
        // entries.
        return mapOf(
            "uid" to uid,
            "name" to name,
            "email" to email,
            "role" to role,
            "sensiActive" to sensiActive,
            "balance" to balance,
            "sensiActivatedAt" to sensiActivatedAt,
            "sensiExpiresAt" to sensiExpiresAt,
            "isBlocked" to isBlocked,
            "createdAt" to createdAt,
            "lastLogin" to lastLogin,
            "deviceInfo" to deviceInfo
        ).filterValues { it != null } as Map<String, Any>
    }
}
