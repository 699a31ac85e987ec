// Stand-in for Firebase Auth (a sign-in service that can't be had here): email/password accounts
// kept in memory for the life of the process. New accounts are not email-verified.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.completedTask
import com.google.firebase.Firebase
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    val displayName: String?,
    val isEmailVerified: Boolean,
)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth internal constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = mutableMapOf<String, Account>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** As the real SDK does, a new listener is told the current state at once. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    /**
     * Firebase Auth rejects a duplicate email with FirebaseAuthUserCollisionException and a
     * password under six characters as weak. This stub throws a plain Exception for a duplicate,
     * accepts any password, and returns a task that has already finished.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = completedTask {
        val key = email.trim().lowercase()
        val user = synchronized(accounts) {
            if (key in accounts) throw Exception("The email address is already in use by another account.")
            FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28), email.trim(), null, false)
                .also { accounts[key] = Account(it, password) }
        }
        signIn(user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = completedTask {
        val account = synchronized(accounts) { accounts[email.trim().lowercase()] }
            ?: throw Exception("There is no user record corresponding to this email.")
        if (account.password != password) throw Exception("The password is invalid.")
        signIn(account.user)
    }

    fun signOut() {
        currentUser = null
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    private fun signIn(user: FirebaseUser): AuthResult {
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
        return AuthResult(user)
    }
}

private val defaultAuth = FirebaseAuth()

val Firebase.auth: FirebaseAuth
    get() = defaultAuth
