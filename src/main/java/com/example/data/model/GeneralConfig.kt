/*
 * Carries app-wide settings such as maintenance mode and minimum version, and turns them into a
 * string-keyed map.
 */
package com.example.data.model

import com.google.firebase.Timestamp

data class GeneralConfig(
    val maintenanceMode: Boolean = false,
    val announcement: String = "",
    val minimumVersion: String = "1.0.0",
    val updatedAt: Timestamp? = null
) {
    fun toMap(): Map<String, Any> {
        // A null updatedAt is omitted from the map.
        return mapOf(
            "maintenanceMode" to maintenanceMode,
            "announcement" to announcement,
            "minimumVersion" to minimumVersion,
            "updatedAt" to updatedAt
        ).filterValues { it != null } as Map<String, Any>
    }
}
