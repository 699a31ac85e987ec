/*
 * Reads and writes four app configuration documents, "sensi", "websites", "general" and "support",
 * in one Firestore collection. Each observe function turns live snapshots of one document into a
 * typed config, and falls back to a default instance when the document is missing, when toObject
 * returns null, or when the stream fails. Each update function needs a signed-in Firebase user. It
 * overwrites the document with a fresh updatedAt, then adds an audit entry to a separate logs
 * collection. Errors from either write go through FirestoreErrorHelper and come back as a failed
 * Result instead of being thrown.
 */
package com.example.data.repository

import android.content.Context
import com.example.R
import com.example.data.model.AdminAuditLog
import com.example.data.model.GeneralConfig
import com.example.data.model.SensiConfig
import com.example.data.model.SupportConfig
import com.example.data.model.WebsitesConfig
import com.example.utils.FirestoreErrorHelper
import com.example.utils.OperationType
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.snapshots
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

class AppConfigRepository(context: Context) {
    /**
     * The string resource selects a named Firestore database, so every collection below lives in
     * that database, not in the default one.
     */
    private val databaseId = context.getString(R.string.firestore_database_id)
    private val db = FirebaseFirestore.getInstance(databaseId)
    private val auth = Firebase.auth
    private val configCollection = db.collection("app_config")
    /**
     * Audit entries go here, apart from the config documents they describe.
     */
    private val adminLogsCollection = db.collection("admin_logs")

    /**
     * The snapshot listener is attached only while the flow is collected, and it emits again on
     * every change to the document.
     */
    fun observeSensiConfig(): Flow<SensiConfig> = configCollection.document("sensi")
        .snapshots()
        .map { snap ->
            if (snap.exists()) {
                // A document that exists but maps to null still yields the default, so collectors
                // never receive null.
                snap.toObject(SensiConfig::class.java) ?: SensiConfig()
            } else SensiConfig()
        }
        .catch { e ->
            FirestoreErrorHelper.handleFirestoreError(e as? Exception ?: Exception(e), OperationType.GET, "app_config/sensi")
            emit(SensiConfig())
        }

    /**
     * Works the same way as observeSensiConfig, for the "websites" document.
     */
    fun observeWebsitesConfig(): Flow<WebsitesConfig> = configCollection.document("websites")
        .snapshots()
        .map { snap ->
            if (snap.exists()) {
                snap.toObject(WebsitesConfig::class.java) ?: WebsitesConfig()
            } else WebsitesConfig()
        }
        .catch { e ->
            FirestoreErrorHelper.handleFirestoreError(e as? Exception ?: Exception(e), OperationType.GET, "app_config/websites")
            emit(WebsitesConfig())
        }

    /**
     * Works the same way as observeSensiConfig, for the "general" document.
     */
    fun observeGeneralConfig(): Flow<GeneralConfig> = configCollection.document("general")
        .snapshots()
        .map { snap ->
            if (snap.exists()) {
                snap.toObject(GeneralConfig::class.java) ?: GeneralConfig()
            } else GeneralConfig()
        }
        .catch { e ->
            FirestoreErrorHelper.handleFirestoreError(e as? Exception ?: Exception(e), OperationType.GET, "app_config/general")
            emit(GeneralConfig())
        }

    /**
     * Works the same way as observeSensiConfig, for the "support" document.
     */
    fun observeSupportConfig(): Flow<SupportConfig> = configCollection.document("support")
        .snapshots()
        .map { snap ->
            if (snap.exists()) {
                snap.toObject(SupportConfig::class.java) ?: SupportConfig()
            } else SupportConfig()
        }
        .catch { e ->
            FirestoreErrorHelper.handleFirestoreError(e as? Exception ?: Exception(e), OperationType.GET, "app_config/support")
            emit(SupportConfig())
        }

    suspend fun updateSensiConfig(config: SensiConfig, adminEmail: String): Result<Unit> {
        // Without a signed-in user this returns at once without touching Firestore. adminEmail is
        // taken from the caller, not from the auth user.
        val adminId = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            // copy stamps updatedAt with device time and leaves the caller's object unchanged. set
            // without merge replaces the whole document, so fields missing from toMap are removed.
            configCollection.document("sensi").set(config.copy(updatedAt = Timestamp.now()).toMap()).await()
            // Log
            val logId = UUID.randomUUID().toString()
            // The log is written only after the config write has succeeded. If this write fails,
            // the config stays changed while the returned Result reports failure.
            adminLogsCollection.document(logId).set(
                AdminAuditLog(
                    logId = logId,
                    adminUid = adminId,
                    adminEmail = adminEmail,
                    action = "ADMIN_CHANGED_SENSI_CONFIG",
                    details = "Price: ${config.price} ${config.currency}, Enabled: ${config.enabled}",
                    createdAt = Timestamp.now()
                ).toMap()
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            // Only the helper's message is kept; the original exception is not attached as the
            // cause.
            val msg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "app_config/sensi")
            Result.failure(Exception(msg))
        }
    }

    suspend fun updateWebsitesConfig(config: WebsitesConfig, adminEmail: String): Result<Unit> {
        // Same checks and write order as updateSensiConfig, for the "websites" document.
        val adminId = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            configCollection.document("websites").set(config.copy(updatedAt = Timestamp.now()).toMap()).await()
            // Log
            val logId = UUID.randomUUID().toString()
            adminLogsCollection.document(logId).set(
                AdminAuditLog(
                    logId = logId,
                    adminUid = adminId,
                    adminEmail = adminEmail,
                    action = "ADMIN_CHANGED_WEBSITES_CONFIG",
                    details = "TopUp: ${config.topupUrl}, Gadget: ${config.gadgetUrl}",
                    createdAt = Timestamp.now()
                ).toMap()
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val msg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "app_config/websites")
            Result.failure(Exception(msg))
        }
    }

    suspend fun updateGeneralConfig(config: GeneralConfig, adminEmail: String): Result<Unit> {
        // Same checks and write order as updateSensiConfig. The audit details record
        // maintenanceMode and announcement.
        val adminId = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            configCollection.document("general").set(config.copy(updatedAt = Timestamp.now()).toMap()).await()
            // Log
            val logId = UUID.randomUUID().toString()
            adminLogsCollection.document(logId).set(
                AdminAuditLog(
                    logId = logId,
                    adminUid = adminId,
                    adminEmail = adminEmail,
                    action = "ADMIN_CHANGED_GENERAL_CONFIG",
                    details = "Maintenance: ${config.maintenanceMode}, Announcement: ${config.announcement}",
                    createdAt = Timestamp.now()
                ).toMap()
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val msg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "app_config/general")
            Result.failure(Exception(msg))
        }
    }

    suspend fun updateSupportConfig(config: SupportConfig, adminEmail: String): Result<Unit> {
        // Same checks and write order as updateSensiConfig. The audit details record supportUrl
        // and telegram.
        val adminId = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            configCollection.document("support").set(config.copy(updatedAt = Timestamp.now()).toMap()).await()
            // Log
            val logId = UUID.randomUUID().toString()
            adminLogsCollection.document(logId).set(
                AdminAuditLog(
                    logId = logId,
                    adminUid = adminId,
                    adminEmail = adminEmail,
                    action = "ADMIN_CHANGED_SUPPORT_CONFIG",
                    details = "Support: ${config.supportUrl}, Telegram: ${config.telegram}",
                    createdAt = Timestamp.now()
                ).toMap()
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val msg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "app_config/support")
            Result.failure(Exception(msg))
        }
    }
}
