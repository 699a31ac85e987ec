/*
 * Drives email and password authentication through Firebase Auth and exposes the result as an
 * AuthUiState flow. Both public entry points funnel into authenticate, which validates the input,
 * sets loading, runs the Firebase task, syncs the stored profile with device details, and then
 * replaces the whole state with either the profile or an error. After a success, and at
 * construction when a user is already signed in, followProfile keeps one collector streaming the
 * stored profile into the state. signOut cancels that collector before signing out and resetting
 * the state.
 */
package com.example.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.UserProfile
import com.example.data.repository.UserRepository
import com.example.utils.DeviceInfoProvider
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.auth
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

data class AuthUiState(
    val userProfile: UserProfile? = null,
    val isLoading: Boolean = false,
    val error: String? = null
)

class AuthViewModel(private val userRepository: UserRepository) : ViewModel() {
    private val auth = Firebase.auth
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()
    /**
     * At most one profile collector is kept here; followProfile cancels the previous one before
     * starting another, and signOut cancels it.
     */
    private var profileJob: Job? = null

    init {
        // Already signed in at start: the profile comes from Firestore without a new login sync.
        userRepository.currentUserId()?.let(::followProfile)
    }

    /** Keeps uiState.userProfile on the stored profile of [uid] until sign-out. */
    private fun followProfile(uid: String) {
        profileJob?.cancel()
        profileJob = viewModelScope.launch {
            userRepository.observeUserProfile(uid).collect { profile -> _uiState.update { it.copy(userProfile = profile) } }
        }
    }

    fun signIn(context: Context, email: String, password: String, onSuccess: () -> Unit) =
        authenticate(context, email, password, onSuccess) { e, p -> auth.signInWithEmailAndPassword(e, p) }

    fun createAccount(context: Context, email: String, password: String, onSuccess: () -> Unit) =
        authenticate(context, email, password, onSuccess) { e, p -> auth.createUserWithEmailAndPassword(e, p) }

    /** Signs in through [call], then syncs the profile with this device's details. */
    private fun authenticate(
        context: Context,
        email: String,
        password: String,
        onSuccess: () -> Unit,
        call: (String, String) -> Task<AuthResult>
    ) {
        // Blank input sets an error and returns before any loading flag or network call.
        if (email.isBlank() || password.isBlank()) {
            _uiState.update { it.copy(error = "Enter your email and password") }
            return
        }
        // Starting an attempt clears any earlier error so a stale message does not stay on screen.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = runCatching {
                // The email is trimmed but the password is passed as typed. A null user is turned
                // into an exception so it takes the failure path.
                val user = call(email.trim(), password).await().user ?: throw Exception("Sign-in failed")
                // getOrThrow rethrows a failed sync inside runCatching, so a sync failure counts
                // as a failed sign-in even though the Firebase call itself succeeded.
                userRepository.syncUserProfileOnLogin(user, DeviceInfoProvider.getDeviceInfo(context)).getOrThrow()
            }
            // The whole state is replaced. isLoading falls back to false by default, and on
            // success error is null while on failure userProfile is null.
            _uiState.value = AuthUiState(userProfile = result.getOrNull(), error = result.exceptionOrNull()?.message)
            if (result.isSuccess) {
                // The collector starts before navigating, so the dashboard's profile keeps
                // updating from the store after the one-time sync result.
                userRepository.currentUserId()?.let(::followProfile)
                onSuccess()
            }
        }
    }

    fun signOut() {
        // Cancelling first stops any late emission for the old user from landing in the fresh
        // state set below.
        profileJob?.cancel()
        auth.signOut()
        _uiState.value = AuthUiState()
    }
}
