/*
 * Shared helpers for the Robolectric tests. They hold the database and context handles and a rule
 * that signs out and clears data. They also create accounts, seed and read documents by
 * "collection/id" path, and wait on and click Compose nodes. The data helpers block with
 * runBlocking. The UI helpers wait for a node before acting and for idleness after.
 */
package com.example

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.UserRepository
import com.example.utils.DeviceInfoProvider
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.snapshots
import com.google.firebase.firestore.toObject
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource

/**
 * This is a getter, yet getInstance returns the same cached "(default)" instance each time.
 */
val db: FirebaseFirestore get() = FirebaseFirestore.getInstance("(default)")
val context: Context get() = ApplicationProvider.getApplicationContext()
private val accounts = AtomicInteger()

/** Every test starts signed out with an empty database (the stand-ins live for the whole JVM). */
class StandInReset : ExternalResource() {
    override fun before() {
        Firebase.auth.signOut()
        runBlocking { db.clearPersistence().await() }
    }
}

/** A new account through the Auth stand-in, synced as the app does on login, then given [fields]. */
/** Account names are unique for the JVM: the Auth stand-in keeps its accounts between tests. */
fun uniqueName(prefix: String) = "$prefix${accounts.incrementAndGet()}"

/**
 * Creating the account also signs it in. syncUserProfileOnLogin then writes users/<uid>, which
 * update needs because update fails on a missing document.
 */
fun signUp(fields: Map<String, Any?> = emptyMap(), name: String = uniqueName("player")): String = runBlocking {
    val user = Firebase.auth.createUserWithEmailAndPassword("$name@mail.example", "secret1").await().user!!
    UserRepository(context).syncUserProfileOnLogin(user, DeviceInfoProvider.getDeviceInfo(context)).getOrThrow()
    if (fields.isNotEmpty()) db.collection("users").document(user.uid).update(fields).await()
    user.uid
}

/**
 * The path is split at its last slash, so "app_config/sensi" is document sensi in app_config. set
 * replaces all existing fields.
 */
fun put(path: String, fields: Map<String, Any?>) = runBlocking {
    db.collection(path.substringBeforeLast('/')).document(path.substringAfterLast('/')).set(fields).await()
}

fun snapshot(path: String): DocumentSnapshot = runBlocking {
    db.collection(path.substringBeforeLast('/')).document(path.substringAfterLast('/')).get().await()
}

/**
 * Gives null when the document is missing. Otherwise fields are mapped onto T by name, which
 * requires a no-argument constructor.
 */
inline fun <reified T> read(path: String): T? = snapshot(path).toObject<T>()

inline fun <reified T> readAll(collection: String): List<T> =
    runBlocking { db.collection(collection).snapshots().first() }.documents.mapNotNull { it.toObject<T>() }

/**
 * substring = true, so any node containing the text counts. After the ten-second default,
 * waitUntil fails the test.
 */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForTag(tag: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

/** Waits for [condition], letting the main looper run what other threads have posted to it. */
fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) { waitForIdle(); condition() }

fun ComposeTestRule.waitUntilGone(tag: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty() }

/**
 * performScrollTo fails outside a scrollable container, so that failure is ignored and the click
 * still happens.
 */
fun SemanticsNodeInteraction.scrollAndClick() = apply { runCatching { performScrollTo() }; performClick() }

fun ComposeTestRule.clickText(text: String) {
    waitForText(text)
    // onNodeWithText needs exactly one match, so text found on two nodes fails here even though
    // the wait passed.
    onNodeWithText(text, substring = true).scrollAndClick()
    waitForIdle()
}

/** Every text on screen (dialogs included), in the order of the semantics tree. */
fun ComposeTestRule.screenTexts(): List<String> {
    // Takes the node's own text, then its children's depth-first, which gives tree order.
    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }
}

fun ComposeTestRule.clickTag(tag: String) {
    waitForTag(tag)
    onNodeWithTag(tag).scrollAndClick()
    waitForIdle()
}
