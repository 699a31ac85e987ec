// Stand-in for Cloud Firestore (a server that can't be had here): an in-memory document store per
// database id doing the work the app asks of Firestore - documents and collection queries,
// listeners as Flows, batches and transactions that apply all or nothing, and FieldValue
// sentinels resolved when written.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.completedTask
import com.google.firebase.Timestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import java.util.SortedMap

internal typealias Write = (MutableMap<String, Map<String, Any?>>) -> Unit

class FirebaseFirestoreException(message: String) : Exception(message)

class FirebaseFirestore private constructor() {
    /** Document path ("users/abc") to its fields; replaced whole by every commit. */
    @Volatile
    internal var documents: SortedMap<String, Map<String, Any?>> = sortedMapOf()
        private set
    internal val changes = MutableStateFlow(0L)

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun batch() = WriteBatch(this)

    /** An exception thrown by [function] fails the task, and none of its writes is applied. */
    fun <T> runTransaction(function: (Transaction) -> T): Task<T> = completedTask {
        synchronized(this) {
            val transaction = Transaction()
            function(transaction).also { commit(transaction.writes) }
        }
    }

    /** Drops every document held in memory (the local data is all this stand-in has). */
    fun clearPersistence(): Task<Unit> = completedTask { commit(listOf { it.clear() }) }

    /** Applies [writes] to a copy of the documents; the copy replaces them only if all succeed. */
    internal fun commit(writes: List<Write>) = synchronized(this) {
        val next = documents.toSortedMap()
        writes.forEach { it(next) }
        documents = next
        changes.value++
    }

    companion object {
        private val instances = mutableMapOf<String, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(databaseId: String): FirebaseFirestore =
            synchronized(instances) { instances.getOrPut(databaseId) { FirebaseFirestore() } }
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean>,
) {
    fun whereEqualTo(field: String, value: Any?) = Query(firestore, collectionPath, filters + { it[field] == value })

    fun whereIn(field: String, values: List<Any?>) = Query(firestore, collectionPath, filters + { it[field] in values })

    internal fun snapshot() = QuerySnapshot(
        firestore.documents
            .filter { (path, fields) -> path.substringBeforeLast('/') == collectionPath && filters.all { it(fields) } }
            .map { (path, fields) -> DocumentSnapshot(path.substringAfterLast('/'), fields) }
    )
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {
    fun document(documentPath: String) = DocumentReference(firestore, "$collectionPath/$documentPath")
}

class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun get(): Task<DocumentSnapshot> = completedTask { snapshot() }

    /** Replaces the whole document. */
    fun set(data: Map<String, Any?>): Task<Unit> = completedTask { firestore.commit(listOf(setWrite(data))) }

    /** Changes the given fields; fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Unit> = completedTask { firestore.commit(listOf(updateWrite(data))) }

    fun update(field: String, value: Any?): Task<Unit> = update(mapOf(field to value))

    fun delete(): Task<Unit> = completedTask { firestore.commit(listOf { it.remove(path) }) }

    internal fun snapshot() = DocumentSnapshot(id, firestore.documents[path])

    internal fun setWrite(data: Map<String, Any?>): Write = { it[path] = resolve(data, emptyMap()) }

    internal fun updateWrite(data: Map<String, Any?>): Write = { docs ->
        val old = docs[path] ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path")
        docs[path] = old + resolve(data, old)
    }

    /** Turns FieldValue sentinels into the values they stand for, against the stored fields. */
    private fun resolve(data: Map<String, Any?>, old: Map<String, Any?>): Map<String, Any?> =
        data.mapValues { (field, value) ->
            when (value) {
                is FieldValue.ServerTimestamp -> Timestamp.now()
                is FieldValue.Increment -> {
                    val current = old[field] as? Number ?: 0L
                    if (current is Double || current is Float || value.by is Double) current.toDouble() + value.by.toDouble()
                    else current.toLong() + value.by.toLong()
                }
                else -> value
            }
        }
}

sealed class FieldValue {
    internal object ServerTimestamp : FieldValue()
    internal class Increment(val by: Number) : FieldValue()

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp

        @JvmStatic
        fun increment(d: Double): FieldValue = Increment(d)
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<Write>()

    fun set(documentRef: DocumentReference, data: Map<String, Any?>) = apply { writes += documentRef.setWrite(data) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>) = apply { writes += documentRef.updateWrite(data) }

    fun update(documentRef: DocumentReference, field: String, value: Any?) = update(documentRef, mapOf(field to value))

    fun commit(): Task<Unit> = completedTask { firestore.commit(writes) }
}

class Transaction internal constructor() {
    internal val writes = mutableListOf<Write>()

    fun get(documentRef: DocumentReference): DocumentSnapshot = documentRef.snapshot()

    fun set(documentRef: DocumentReference, data: Map<String, Any?>) = apply { writes += documentRef.setWrite(data) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>) = apply { writes += documentRef.updateWrite(data) }

    fun update(documentRef: DocumentReference, field: String, value: Any?) = update(documentRef, mapOf(field to value))
}

/** The document now, then again after every change to it. */
fun DocumentReference.snapshots(): Flow<DocumentSnapshot> =
    firestore.changes.map { snapshot() }.distinctUntilChanged()

/** The matching documents now, then again after every change among them. */
fun Query.snapshots(): Flow<QuerySnapshot> =
    firestore.changes.map { snapshot() }.distinctUntilChanged()
