/*
 * Keeps payment orders in a Firestore database and applies their effects to user documents. Users
 * create pending orders, attach transaction IDs, or submit deposit IDs that are checked against OI
 * PAY and either credited at once or stored as pending. Admins approve orders in a single
 * transaction that rechecks the status and the TRX-ID claim, then writes an audit log. Every
 * TRX-ID that gets credited claims a document in used_trx, keyed by trxKey, so the same ID cannot
 * credit twice. Most Firestore failures are turned into messages by FirestoreErrorHelper and
 * returned as Result.failure.
 */
package com.example.data.repository

import android.content.Context
import com.example.R
import com.example.data.model.AdminAuditLog
import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.network.OiPayApi
import com.example.utils.FirestoreErrorHelper
import com.example.utils.OperationType
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

/**
 * Every collection below comes from one FirestoreFirestore instance tied to a named database, so
 * all reads, writes and transactions use that same database.
 */
class PaymentRepository(context: Context) {
    /**
     * The database id is read from a string resource, so the Context is only needed at
     * construction and is not kept.
     */
    private val databaseId = context.getString(R.string.firestore_database_id)
    private val db = FirebaseFirestore.getInstance(databaseId)
    private val auth = Firebase.auth
    private val paymentsCollection = db.collection("payments")
    private val usersCollection = db.collection("users")
    private val adminLogsCollection = db.collection("admin_logs")

    // Create a new pending payment order in Firestore
    suspend fun createPendingPayment(
        amount: Double,
        currency: String = "BDT",
        product: String = "Sensi Activation",
        gateway: String = "OiPay"
    ): Result<PaymentOrder> {
        // With no signed-in user this fails before any id is generated or any write happens.
        val currentUser = auth.currentUser ?: return Result.failure(Exception("User not authenticated"))
        
        // Generate unique tracking Id
        val timestamp = System.currentTimeMillis()
        // A UUID's first six characters are hex digits, so the id looks like PAY-<millis>-3F2A9C;
        // two orders in the same millisecond differ only by this suffix.
        val randomStr = java.util.UUID.randomUUID().toString().take(6).uppercase()
        val paymentId = "PAY-$timestamp-$randomStr"

        val order = PaymentOrder(
            paymentId = paymentId,
            userId = currentUser.uid,
            userEmail = currentUser.email ?: "",
            userName = currentUser.displayName ?: "User",
            amount = amount,
            currency = currency,
            product = product,
            status = "pending",
            gateway = gateway,
            createdAt = Timestamp.now()
        )

        return try {
            // set writes the whole document under paymentId, replacing any document already stored
            // with that id.
            paymentsCollection.document(paymentId).set(order.toMap()).await()
            Result.success(order)
        } catch (e: Exception) {
            // The helper builds the message from the error, the operation and the document path,
            // and the original exception is wrapped only through that message.
            val errorMsg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.CREATE, "payments/$paymentId")
            Result.failure(Exception(errorMsg))
        }
    }

    // Listen to user's payment records in real-time
    fun observeUserPayments(userId: String): Flow<List<PaymentOrder>> {
        // The query filters only by userId, so ordering is done on the client: newest first, and
        // orders with no createdAt count as 0 and sort last.
        return paymentsCollection.whereEqualTo("userId", userId).snapshots().map { snapshot: QuerySnapshot ->
            snapshot.documents.mapNotNull { doc ->
                doc.toObject(PaymentOrder::class.java)
            }.sortedByDescending { it.createdAt?.seconds ?: 0L }
        }.catch { e ->
            FirestoreErrorHelper.handleFirestoreError(
                e as? Exception ?: Exception(e),
                OperationType.LIST,
                "payments?userId=$userId"
            )
            // After an error the flow emits one empty list and then ends, so the collector gets no
            // more snapshot updates.
            emit(emptyList())
        }
    }

    // Listen to ALL platform payments
    fun observeAllPayments(): Flow<List<PaymentOrder>> {
        // This listens to the whole collection without a filter, so each snapshot maps and sorts
        // every payment document.
        return paymentsCollection.snapshots().map { snapshot: QuerySnapshot ->
            snapshot.documents.mapNotNull { doc ->
                doc.toObject(PaymentOrder::class.java)
            }.sortedByDescending { it.createdAt?.seconds ?: 0L }
        }.catch { e ->
            FirestoreErrorHelper.handleFirestoreError(
                e as? Exception ?: Exception(e),
                OperationType.LIST,
                "payments"
            )
            emit(emptyList())
        }
    }

    // Update payment with the submitted transaction reference code
    suspend fun submitTransactionReference(paymentId: String, ref: String): Result<Unit> {
        return try {
            // Only transactionRef is changed; status stays as it is, and a Firestore update fails
            // if the document does not exist.
            paymentsCollection.document(paymentId).update("transactionRef", ref).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val errorMsg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "payments/$paymentId")
            Result.failure(Exception(errorMsg))
        }
    }

    // Atomic verification: Approves transaction status, increments user balance or activates Sensi,
    // and records admin audit logs
    suspend fun verifyAndApprovePayment(paymentId: String, adminEmail: String): Result<Unit> {
        // The signed-in uid is stored in the audit log, while adminEmail is taken as given and is
        // not checked against the account.
        val currentUser = auth.currentUser ?: return Result.failure(Exception("Unauthorized"))
        val uid = currentUser.uid

        return try {
            // Fetch target order
            val docSnap = paymentsCollection.document(paymentId).get().await()
            // toObject returns null when the document is missing, which ends the method before any
            // transaction runs.
            val order = docSnap.toObject(PaymentOrder::class.java) ?: return Result.failure(Exception("Payment not found"))

            // The product string must match DEPOSIT_PRODUCT exactly; any other product counts as a
            // Sensi activation.
            val isDepositOrder = order.product == DEPOSIT_PRODUCT
            // A blank transactionRef gives no used_trx reference, so such orders are approved
            // without claiming any TRX-ID.
            val usedRef = order.transactionRef.takeIf { it.isNotBlank() }?.let { db.collection("used_trx").document(trxKey(it)) }

            // One transaction for atomicity. It reads the status and the TRX-ID claim again, so an
            // order already approved, or paid with a TRX-ID credited before, is not credited twice.
            db.runTransaction { tx ->
                if (tx.get(paymentsCollection.document(paymentId)).getString("status") == "success") {
                    // Throwing inside runTransaction discards all of its writes, and the outer
                    // catch passes the error to the helper. Amount, userId and product come from
                    // the read taken before the transaction; only the status is read again here.
                    throw Exception("Payment $paymentId was already approved")
                }
                // Firestore transactions need every read before any write, so this claim (a read
                // and then a set) must stay ahead of the updates below.
                usedRef?.let { claimTrx(tx, it, order.transactionRef, order.userId, paymentId) }

                // 1. Update payment status to success
                tx.update(
                    paymentsCollection.document(paymentId),
                    mapOf(
                        "status" to "success",
                        "verifiedAt" to FieldValue.serverTimestamp(),
                        "verifiedBy" to "Admin: $adminEmail"
                    )
                )

                // 2. Apply changes to user document
                val targetUserRef = usersCollection.document(order.userId)
                // A deposit adds the order amount on the server with increment, so it does not
                // depend on a balance read by the client.
                if (isDepositOrder) {
                    // Increment user balance safely
                    tx.update(targetUserRef, "balance", FieldValue.increment(order.amount))
                } else {
                    // Activate Sensi model
                    tx.update(
                        targetUserRef,
                        mapOf(
                            "sensiActive" to true,
                            "sensiActivatedAt" to FieldValue.serverTimestamp()
                        )
                    )
                }
                // The transaction lambda has to return a value; null is returned and not used.
                null
            }.await()

            // 3. Log administrative action in audit trails
            val logId = java.util.UUID.randomUUID().toString()
            // The log is written after the transaction has committed. If this write throws, the
            // approval and the credit stay in place, but the method returns failure.
            val auditLog = AdminAuditLog(
                logId = logId,
                adminUid = uid,
                adminEmail = adminEmail,
                action = "ADMIN_VERIFIED_PAYMENT",
                targetUserId = order.userId,
                details = "Approved payment $paymentId for ${order.amount} ${order.currency}. ${if (isDepositOrder) "Balance credited." else "Sensi activated."}",
                createdAt = Timestamp.now()
            )
            adminLogsCollection.document(logId).set(auditLog.toMap()).await()

            Result.success(Unit)
        } catch (e: Exception) {
            val errorMsg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "payments/$paymentId")
            Result.failure(Exception(errorMsg))
        }
    }

    // Update only status of a payment order (admin) and record an audit log
    suspend fun updatePaymentStatus(paymentId: String, newStatus: String, adminEmail: String): Result<Unit> {
        val currentUser = auth.currentUser ?: return Result.failure(Exception("Unauthorized"))
        val uid = currentUser.uid

        return try {
            // The update is a single write: it does not check the current status, touch user
            // balances or claim a TRX-ID, and any string is accepted as the new status.
            paymentsCollection.document(paymentId).update("status", newStatus).await()

            // Save audit record
            val logId = java.util.UUID.randomUUID().toString()
            // targetUserId is left unset here because only the payment id is known.
            val auditLog = AdminAuditLog(
                logId = logId,
                adminUid = uid,
                adminEmail = adminEmail,
                action = "ADMIN_UPDATED_PAYMENT_STATUS",
                details = "Payment $paymentId status changed to $newStatus",
                createdAt = Timestamp.now()
            )
            adminLogsCollection.document(logId).set(auditLog.toMap()).await()
            Result.success(Unit)
        } catch (e: Exception) {
            val errorMsg = FirestoreErrorHelper.handleFirestoreError(e, OperationType.UPDATE, "payments/$paymentId")
            Result.failure(Exception(errorMsg))
        }
    }

    // ---------- OI PAY auto-credit flow ----------

    // Firestore doc ids cannot contain . # $ [ ] / so TRX-IDs are stored with a
    // sanitized key.
    private fun trxKey(trx: String): String =
        trx.trim().uppercase().replace(Regex("[.#$\\[\\]/]"), "_")

    // Marks a TRX-ID as used by [paymentId] within [tx]; fails when it was claimed before.
    private fun claimTrx(tx: Transaction, usedRef: DocumentReference, trx: String, userId: String, paymentId: String) {
        // A claim document that already exists aborts the caller's transaction; otherwise the
        // claim records who used the TRX-ID and for which payment.
        if (tx.get(usedRef).exists()) throw Exception("This Transaction ID ($trx) was already used")
        tx.set(usedRef, mapOf("userId" to userId, "paymentId" to paymentId, "at" to FieldValue.serverTimestamp()))
    }

    // Verify a deposit TRX via OI PAY. When the API confirms a COMPLETED payment for
    // this reference, the balance is credited instantly; otherwise the
    // TRX-ID is stored for manual admin review.
    sealed class DepositOutcome {
        // Balance was credited instantly
        data class Credited(val amount: Double, val trx: String) : DepositOutcome()
        // Stored for admin review
        data class UnderReview(val trx: String, val reason: String) : DepositOutcome()
    }

    /**
     * runCatching turns every throw below, including the require failure, into Result.failure.
     * Each path that returns successfully writes exactly one payment document.
     */
    suspend fun verifyDeposit(
        cfg: SensiConfig,
        transactionId: String,
        expectedAmount: Double,
        reference: String
    ): Result<DepositOutcome> = runCatching {
        val currentUser = auth.currentUser ?: throw Exception("User not authenticated")
        val trx = transactionId.trim()
        // The length is checked after trimming, so "  12 " is rejected as having only 2
        // characters.
        require(trx.length >= 4) { "Enter a valid Transaction ID" }
        val key = trxKey(trx)
        val usedRef = db.collection("used_trx").document(key)
        // Reject a TRX-ID that has already been claimed.
        if (usedRef.get().await().exists()) {
            throw Exception("This Transaction ID ($trx) was already used")
        }

        // This default reason stays when the API is not configured.
        var failReason = "Submitted for admin verification"
        if (OiPayApi.isApiConfigured(cfg)) {
            val verifyResult = OiPayApi.verify(cfg, trx)
            verifyResult.exceptionOrNull()?.let {
                // A network or API error does not fail the call; it only changes the reason shown
                // with UnderReview.
                failReason = "Could not reach OI PAY (${it.message}) - admin will check"
            }
            verifyResult.getOrNull()?.let { info ->
                val refOk = info.reference.isBlank() || reference.isBlank() || info.reference == reference
                // The credited amount is the API's info.amount, not expectedAmount. With
                // expectedAmount 500 and info.amount 300, the user gets 300.
                if (info.status == "COMPLETED" && info.amount > 0 && refOk) {
                    // Mark the TRX-ID as used, store the confirmed payment and
                    // credit the balance in one transaction, which checks the TRX-ID
                    // again so that a second claim made meanwhile is refused.
                    val timestamp = System.currentTimeMillis()
                    val randomStr = java.util.UUID.randomUUID().toString().take(6).uppercase()
                    val paymentId = "PAY-$timestamp-$randomStr"
                    // The claim, the success payment and the balance increment all commit
                    // together, or none of them do.
                    db.runTransaction { tx ->
                        claimTrx(tx, usedRef, trx, currentUser.uid, paymentId)
                        tx.set(
                            paymentsCollection.document(paymentId),
                            mapOf(
                                "paymentId" to paymentId,
                                "userId" to currentUser.uid,
                                "userEmail" to (currentUser.email ?: ""),
                                "userName" to (currentUser.displayName ?: "User"),
                                "amount" to info.amount,
                                "currency" to cfg.currency,
                                "product" to DEPOSIT_PRODUCT,
                                "status" to "success",
                                "gateway" to "OiPay",
                                "transactionRef" to trx.uppercase(),
                                "createdAt" to FieldValue.serverTimestamp(),
                                "verifiedAt" to FieldValue.serverTimestamp(),
                                "verifiedBy" to "OI_PAY_API"
                            )
                        )
                        tx.update(usersCollection.document(currentUser.uid), "balance", FieldValue.increment(info.amount))
                        null
                    }.await()
                    // return@runCatching skips the fallback write and returns the uppercased
                    // TRX-ID.
                    return@runCatching DepositOutcome.Credited(info.amount, trx.uppercase())
                }
                failReason = when {
                    // This is reached when the status is COMPLETED but the amount is not positive
                    // or the references differ.
                    info.status == "COMPLETED" -> "This payment belongs to a different order - admin will check"
                    info.status == "PENDING" -> "Payment is still Pending at OI PAY - verify again in a moment"
                    else -> "OI PAY did not confirm this Transaction ID" + (if (info.message.isBlank()) "" else " (${info.message})")
                }
            }
        }

        // Fallback: record the TRX-ID for admin review.
        val timestamp = System.currentTimeMillis()
        val randomStr = java.util.UUID.randomUUID().toString().take(6).uppercase()
        val paymentId = "PAY-$timestamp-$randomStr"
        paymentsCollection.document(paymentId).set(
            mapOf(
                "paymentId" to paymentId,
                "userId" to currentUser.uid,
                "userEmail" to (currentUser.email ?: ""),
                "userName" to (currentUser.displayName ?: "User"),
                "amount" to if (expectedAmount > 0) expectedAmount else cfg.minDeposit,
                "currency" to cfg.currency,
                "product" to DEPOSIT_PRODUCT,
                "status" to "pending",
                "gateway" to "OiPay",
                "transactionRef" to trx.uppercase(),
                "createdAt" to FieldValue.serverTimestamp()
            )
        ).await()
        // The pending order waits for an admin; verifyAndApprovePayment claims its TRX-ID when it
        // is approved.
        DepositOutcome.UnderReview(trx.uppercase(), failReason)
    }

    // Buy the Sensi model with wallet balance: atomically debits `price` and flips
    // sensiActive on the user doc.
    suspend fun activateSensiWithBalance(price: Double): Result<Unit> = runCatching {
        // All effects act on the signed-in user's own document only.
        val uid = auth.currentUser?.uid ?: throw Exception("User not authenticated")
        val userRef = usersCollection.document(uid)
        db.runTransaction { tx ->
            val snap = tx.get(userRef)
            // A missing or non-numeric balance counts as 0.0, so any positive price fails.
            val balance = snap.getDouble("balance") ?: 0.0
            // toInt drops the fraction in the message, so a balance of 49.9 is shown as ৳49.
            // Throwing here aborts the transaction with no write.
            if (balance < price) throw Exception("Insufficient balance (৳${balance.toInt()}). Add money first.")
            // The new balance is written as a computed value rather than an increment, which
            // relies on the transaction reading the balance and writing it together.
            tx.update(
                userRef,
                mapOf(
                    "balance" to balance - price,
                    "sensiActive" to true,
                    "sensiActivatedAt" to FieldValue.serverTimestamp()
                )
            )
            null
        }.await()
    }

    companion object {
        /**
         * Used both when writing deposit payments and when deciding whether an approval credits
         * the balance.
         */
        const val DEPOSIT_PRODUCT = "Balance Deposit"
    }
}
