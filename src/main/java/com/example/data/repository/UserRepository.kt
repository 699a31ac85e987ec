/*
 * Reads and writes user profiles in a Firestore database whose id comes from an app string
 * resource, using the users, admins and admin_logs collections. Reads either fetch once or observe
 * snapshots as flows that fall back to null or an empty list on error. syncUserProfileOnLogin
 * creates or updates the signed-in user's document and grants the admin role to verified accounts
 * on a fixed email list, mirroring admin status into the admins collection. The admin actions take
 * the signed-in user as the actor, change the target's documents and then append an audit entry
 * under a random UUID. Each returns a Result, and most wrap failures in a message from
 * FirestoreErrorHelper.
 */
package com.example.data.repository

import android.content.Context
import com.example.R
import com.example.data.model.AdminAuditLog
import com.example.data.model.DeviceInfo
import com.example.data.model.UserProfile
import com.example.utils.FirestoreErrorHelper
import com.example.utils.OperationType
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.snapshots
import com.google.firebase.firestore.toObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await
import java.util.UUID

class UserRepository(context: Context) {
    /**
     * The database id is read from resources once, at construction; getInstance with an id selects
     * that named Firestore database rather than the default one, so every collection below lives
     * there.
     */
    private val databaseId = context.getString(R.string.firestore_database_id)
    private val db = FirebaseFirestore.getInstance(databaseId)
    private val auth: FirebaseAuth = Firebase.auth

    private val usersCollection = db.collection("users")
    private val adminLogsCollection = db.collection("admin_logs")

    /**
     * Null when nobody is signed in; it is read fresh on every call, so it follows sign-in and
     * sign-out.
     */
    fun currentUserId(): String? = auth.currentUser?.uid

    /**
     * Fetches a one-time snapshot of the profile.
     */
    suspend fun getUserProfile(uid: String): Result<UserProfile?> {
        // A missing document yields success(null), which keeps "no profile yet" apart from a
        // failed read; exceptions are returned as they are, without the error helper used
        // elsewhere.
        return try {
            val doc = usersCollection.document(uid).get().await()
            val profile = if (doc.exists()) doc.toObject<UserProfile>() else null
            Result.success(profile)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Observes user profile in real-time.
     */
    fun observeUserProfile(uid: String): Flow<UserProfile?> {
        // Each snapshot is mapped to a profile or to null. On an upstream error, catch reports it,
        // emits one null and the flow completes, so collectors get no further updates after a
        // failure; the helper's return value is ignored here.
        return usersCollection.document(uid).snapshots().map { snapshot ->
            if (snapshot.exists()) snapshot.toObject<UserProfile>() else null
        }.catch { error ->
            FirestoreErrorHelper.handleFirestoreError((error as? Exception) ?: Exception(error), OperationType.GET, "users/$uid")
            emit(null)
        }
    }

    /**
     * Logs the user's login, captures device details, creates/updates user document in Firestore.
     * If the user is in the pre-set Admin emails list, ensures role is set to "admin".
     */
    suspend fun syncUserProfileOnLogin(firebaseUser: FirebaseUser, deviceInfo: DeviceInfo): Result<UserProfile> {
        val uid = firebaseUser.uid
        val email = firebaseUser.email.orEmpty()
        // The name falls back to the text before the first @ in the email. An email with no @ is
        // used whole, and an empty email or one starting with @ gives User.
        val name = firebaseUser.displayName ?: email.substringBefore("@").ifEmpty { "User" }

        val docRef = usersCollection.document(uid)

        return try {
            val existingDoc = docRef.get().await()
            // Admin status from the fixed list requires a verified email, and the comparison
            // ignores case, so an unverified account with a listed address stays a plain user.
            val isPredefinedAdmin = firebaseUser.isEmailVerified && (
                    email.equals("admin.one@mail.example", ignoreCase = true) ||
                    email.equals("admin.two@mail.example", ignoreCase = true))

            if (existingDoc.exists()) {
                // Update existing user
                val existingProfile = existingDoc.toObject<UserProfile>() ?: UserProfile(uid = uid)
                
                // Keep Admin if either they were already admin, OR they are a pre-listed admin email
                val finalRole = if (isPredefinedAdmin && existingProfile.role != "admin") "admin" else existingProfile.role
                
                // Only lastLogin, deviceInfo and possibly role are written, so the stored name,
                // email, createdAt and block or sensi flags stay untouched. An existing admin
                // stays admin and a listed admin is promoted, but no role is ever lowered on this
                // path.
                val updateData = mutableMapOf<String, Any?>(
                    "lastLogin" to FieldValue.serverTimestamp(),
                    "deviceInfo" to deviceInfo.toMap()
                )

                // If role should be updated, add to update data
                if (finalRole != existingProfile.role) {
                    updateData["role"] = finalRole
                }

                // Clear nulls if any
                val filteredUpdate = updateData.filterValues { it != null }

                // update throws if the document was removed between the read and this call; that
                // lands in the catch below and returns a failure.
                docRef.update(filteredUpdate).await()

                // If they are an admin (previously defined or predefined), ensure admins collection entry exists
                if (finalRole == "admin") {
                    // set without merge replaces the whole admins entry, so assignedAt is
                    // refreshed on every admin login and the empty email written by setUserRole
                    // gets filled in.
                    db.collection("admins").document(uid).set(
                        mapOf(
                            "uid" to uid,
                            "email" to email,
                            "assignedAt" to FieldValue.serverTimestamp()
                        )
                    ).await()
                }

                // The returned profile carries the device clock from Timestamp.now(), while the
                // stored lastLogin is the server timestamp, so the two can differ slightly.
                val updatedProfile = existingProfile.copy(
                    role = finalRole,
                    lastLogin = Timestamp.now(),
                    deviceInfo = deviceInfo.toMap()
                )
                Result.success(updatedProfile)
            } else {
                // Create new user profile
                val assignedRole = if (isPredefinedAdmin) "admin" else "user"
                val newProfile = UserProfile(
                    uid = uid,
                    name = name,
                    email = email,
                    role = assignedRole,
                    isBlocked = false,
                    sensiActive = false,
                    lastLogin = Timestamp.now(),
                    createdAt = Timestamp.now(),
                    deviceInfo = deviceInfo.toMap()
                )

                // The new document is written in full with set, and the admins entry follows it;
                // if that second write fails, the user document already exists and the call still
                // returns a failure.
                docRef.set(newProfile.toMap()).await()

                // Seed admins docs for predefined admins
                if (isPredefinedAdmin) {
                    db.collection("admins").document(uid).set(
                        mapOf(
                            "uid" to uid,
                            "email" to email,
                            "assignedAt" to FieldValue.serverTimestamp()
                        )
                    ).await()
                }

                Result.success(newProfile)
            }
        } catch (e: Exception) {
            // Failures are re-wrapped as a plain Exception holding the helper's message; the
            // original exception is not attached as the cause.
            val message = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "users/$uid")
            Result.failure(Exception(message))
        }
    }

    /**
     * Updates display name of the active user.
     */
    suspend fun updateProfileName(uid: String, newName: String): Result<Unit> {
        return try {
            usersCollection.document(uid).update("name", newName).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val message = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "users/$uid")
            Result.failure(Exception(message))
        }
    }

    /**
     * Observes all users in real-time for Admin Panel.
     */
    fun observeAllUsers(): Flow<List<UserProfile>> {
        // Each snapshot rebuilds the whole list, and documents that toObject cannot turn into a
        // profile are dropped. As in observeUserProfile, an error emits an empty list and ends the
        // flow.
        return usersCollection.snapshots().map { snapshot ->
            snapshot.documents.mapNotNull { it.toObject<UserProfile>() }
        }.catch { error ->
            FirestoreErrorHelper.handleFirestoreError((error as? Exception) ?: Exception(error), OperationType.LIST, "users")
            emit(emptyList())
        }
    }

    /**
     * Toggles the sensi toolkit access for a specific student.
     */
    suspend fun toggleSensiStatus(targetUid: String, active: Boolean, adminEmail: String): Result<Unit> {
        // With no signed-in user the call returns before any write; the actor uid for the log
        // comes from auth, not from the caller.
        val adminUid = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            // When active is false, the null timestamp is filtered out, so an earlier
            // sensiActivatedAt stays in the document while only the flag turns off.
            val updateData = mapOf<String, Any?>(
                "sensiActive" to active,
                "sensiActivatedAt" to if (active) FieldValue.serverTimestamp() else null
            ).filterValues { it != null }

            usersCollection.document(targetUid).update(updateData).await()

            // Write audit log
            val logId = UUID.randomUUID().toString()
            val log = AdminAuditLog(
                logId = logId,
                adminUid = adminUid,
                adminEmail = adminEmail,
                action = if (active) "ADMIN_ACTIVATED_SENSI" else "ADMIN_DEACTIVATED_SENSI",
                targetUserId = targetUid,
                details = "Sensi status set to $active for user $targetUid",
                createdAt = Timestamp.now()
            )
            // The log is written after the user change; if this write fails, the change stays
            // applied but the call returns a failure.
            adminLogsCollection.document(logId).set(log.toMap()).await()

            Result.success(Unit)
        } catch (e: Exception) {
            val message = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "users/$targetUid")
            Result.failure(Exception(message))
        }
    }

    /**
     * Toggles the block status for a specific student account.
     */
    suspend fun toggleBlockStatus(targetUid: String, blocked: Boolean, adminEmail: String): Result<Unit> {
        val adminUid = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            // update requires the target document to exist; for a missing uid it throws, and no
            // log is written.
            usersCollection.document(targetUid).update("isBlocked", blocked).await()

            // Write audit log
            val logId = UUID.randomUUID().toString()
            val log = AdminAuditLog(
                logId = logId,
                adminUid = adminUid,
                adminEmail = adminEmail,
                action = if (blocked) "ADMIN_BLOCKED_USER" else "ADMIN_UNBLOCKED_USER",
                targetUserId = targetUid,
                details = "User block status changed to $blocked",
                createdAt = Timestamp.now()
            )
            adminLogsCollection.document(logId).set(log.toMap()).await()

            Result.success(Unit)
        } catch (e: Exception) {
            val message = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "users/$targetUid")
            Result.failure(Exception(message))
        }
    }

    /**
     * Toggles role between 'user' and 'admin' for an account.
     * Creates or deletes the entry in the /admins collection.
     */
    suspend fun setUserRole(targetUid: String, role: String, adminEmail: String): Result<Unit> {
        val adminUid = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            // The order is user role, then admins entry, then log. Any role other than admin,
            // including an unexpected string, deletes the admins entry.
            usersCollection.document(targetUid).update("role", role).await()

            // Update /admins collection
            if (role == "admin") {
                db.collection("admins").document(targetUid).set(
                    mapOf(
                        "uid" to targetUid,
                        "email" to "", // Will be synced if they log in
                        "assignedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
            } else {
                db.collection("admins").document(targetUid).delete().await()
            }

            // Write audit log
            val logId = UUID.randomUUID().toString()
            val log = AdminAuditLog(
                logId = logId,
                adminUid = adminUid,
                adminEmail = adminEmail,
                action = "ADMIN_CHANGED_ROLE",
                targetUserId = targetUid,
                details = "Changed role to $role for user $targetUid",
                createdAt = Timestamp.now()
            )
            adminLogsCollection.document(logId).set(log.toMap()).await()

            Result.success(Unit)
        } catch (e: Exception) {
            val message = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "users/$targetUid")
            Result.failure(Exception(message))
        }
    }

    /**
     * Deletes a user account document and its admin entry via client.
     */
    suspend fun deleteUser(targetUid: String, adminEmail: String): Result<Unit> {
        val adminUid = auth.currentUser?.uid ?: return Result.failure(Exception("Unauthorized"))
        return try {
            // Only Firestore documents are removed here; the sign-in account itself is not
            // touched. Deleting an admins document that does not exist does not fail in Firestore,
            // so non-admin targets go through.
            usersCollection.document(targetUid).delete().await()
            db.collection("admins").document(targetUid).delete().await()

            // Write audit log
            val logId = UUID.randomUUID().toString()
            val log = AdminAuditLog(
                logId = logId,
                adminUid = adminUid,
                adminEmail = adminEmail,
                action = "ADMIN_DELETED_USER",
                targetUserId = targetUid,
                details = "Deleted user profile $targetUid",
                createdAt = Timestamp.now()
            )
            adminLogsCollection.document(logId).set(log.toMap()).await()

            Result.success(Unit)
        } catch (e: Exception) {
            // This action reports OperationType.DELETE, while the other admin actions report
            // UPDATE.
            val message = FirestoreErrorHelper.handleFirestoreError(e, OperationType.DELETE, "users/$targetUid")
            Result.failure(Exception(message))
        }
    }
}
