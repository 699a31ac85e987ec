package com.example.ui.profile

import androidx.compose.runtime.MutableState
import com.example.data.model.UserProfile
import com.example.data.repository.UserRepository

/**
 * Writes the trimmed name to the repository, then updates the shown name.
 */
internal suspend fun saveProfileName(
    repository: UserRepository,
    profile: UserProfile,
    trimmed: String,
    currentName: MutableState<String>,
) {
    // Runs first, so the shown name changes only after this call returns without throwing.
    repository.updateProfileName(profile.uid, trimmed)
    currentName.value = trimmed
}
