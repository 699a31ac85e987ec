/*
 * Reads and writes in-app notifications in the Firestore "notifications" collection of the
 * database named by a string resource. Observing streams a user's own and broadcast ("all")
 * notifications, newest first. Writes either mark one notification as read or create one under a
 * random UUID. Every failure goes through FirestoreErrorHelper: the stream falls back to an empty
 * list, and writes return Result.failure carrying the helper's message.
 */
package com.example.data.repository

import android.content.Context
import com.example.R
import com.example.data.model.InAppNotification
import com.example.utils.FirestoreErrorHelper
import com.example.utils.OperationType
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.snapshots
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

class NotificationRepository(context: Context) {
    private val db = FirebaseFirestore.getInstance(context.getString(R.string.firestore_database_id))
    private val notificationsCollection = db.collection("notifications")

    /**
     * Lắng nghe realtime thông báo của User.
     */
    fun observeNotifications(userId: String): Flow<List<InAppNotification>> {
        // whereIn matches either the given user id or "all". The filter below repeats that check
        // on the deserialized objects.
        return notificationsCollection
            .whereIn("targetUserId", listOf(userId, "all"))
            .snapshots()
            .map { snapshot ->
                snapshot.documents.mapNotNull { doc ->
                    doc.toObject(InAppNotification::class.java)
                }
                .filter { notification ->
                    notification.targetUserId == userId || notification.targetUserId == "all"
                }
                .sortedByDescending {
                    // Notifications without createdAt count as 0 seconds, so they sort after every
                    // timestamped one.
                    it.createdAt?.seconds ?: 0L
                }
            }
            .catch { e ->
                FirestoreErrorHelper.handleFirestoreError(e as? Exception ?: Exception(e), OperationType.LIST, "notifications")
                // After an error the flow emits this single empty list and completes. The snapshot
                // listener is then gone, so callers must collect again to resume updates.
                emit(emptyList())
            }
    }

    // Đánh dấu đã đọc
    suspend fun markAsRead(notificationId: String): Result<Unit> {
        return try {
            notificationsCollection.document(notificationId)
                .update("read", true).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val msg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "notifications/$notificationId")
            Result.failure(Exception(msg))
        }
    }

    suspend fun sendBroadcastNotification(
        title: String,
        message: String,
        type: String = "info",
        targetUserId: String = "all"
    ): Result<Unit> {
        // The same UUID becomes both the document id and notificationId, which lets markAsRead
        // address the document by notificationId alone.
        val id = UUID.randomUUID().toString()
        val notification = InAppNotification(
            notificationId = id,
            title = title,
            message = message,
            type = type,
            targetUserId = targetUserId,
            read = false,
            createdAt = Timestamp.now()
        )
        return try {
            notificationsCollection.document(id).set(notification.toMap()).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val msg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.CREATE, "notifications/$id")
            Result.failure(Exception(msg))
        }
    }
}
