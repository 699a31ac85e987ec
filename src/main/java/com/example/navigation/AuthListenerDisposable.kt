package com.example.navigation

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth

/** Detaches the given auth state listener when the effect leaves composition. */
class AuthListenerDisposable(
    private val listener: FirebaseAuth.AuthStateListener,
) : DisposableEffectResult {
    /**
     * Removes from the default Firebase.auth instance, so the listener must have been added to
     * that same instance to be detached.
     */
    override fun dispose() {
        Firebase.auth.removeAuthStateListener(listener)
    }
}
