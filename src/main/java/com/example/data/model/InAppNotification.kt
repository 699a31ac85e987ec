/*
 * Models an in-app notification whose fields all have defaults, and flattens it into a
 * string-keyed map.
 */
package com.example.data.model

import com.google.firebase.Timestamp

data class InAppNotification(
    val notificationId: String = "",
    val title: String = "",
    val message: String = "",
    val type: String = "info",
    val targetUserId: String = "all",
    val read: Boolean = false,
    val createdAt: Timestamp? = null
) {
    /**
     * Only createdAt can be null, so filterValues leaves it out of the map until it is set.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "notificationId" to notificationId,
        "title" to title,
        "message" to message,
        "type" to type,
        "targetUserId" to targetUserId,
        "read" to read,
        "createdAt" to createdAt
    ).filterValues { it != null }
}
