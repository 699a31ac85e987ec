/*
 * Streams the admin audit logs from a named Firestore database as a live list, newest first. Each
 * snapshot becomes a sorted list of AdminAuditLog entries, and any stream error is reported once
 * and replaced by an empty list.
 */
package com.example.data.repository

import android.content.Context
import com.example.R
import com.example.data.model.AdminAuditLog
import com.example.utils.FirestoreErrorHelper
import com.example.utils.OperationType
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class AdminLogRepository(context: Context) {
    private val databaseId = context.getString(R.string.firestore_database_id)
    private val db = FirebaseFirestore.getInstance(databaseId)
    private val logsCollection = db.collection("admin_logs")

    fun observeAdminLogs(): Flow<List<AdminAuditLog>> {
        // Entries with no createdAt sort as 0 seconds, so they fall to the end.
        return logsCollection.snapshots().map { snapshot ->
            snapshot.documents.mapNotNull { doc ->
                doc.toObject(AdminAuditLog::class.java)
            }.sortedByDescending { it.createdAt?.seconds ?: 0L }
        }.catch { e ->
            FirestoreErrorHelper.handleFirestoreError(e as? Exception ?: Exception(e), OperationType.LIST, "admin_logs")
            // The flow completes after this emission, so no further updates arrive.
            emit(emptyList())
        }
    }
}
