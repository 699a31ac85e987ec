/*
 * Merges four streams into one DashboardUiState flow: the current user's profile, two config
 * streams and that user's notifications. The user id is read once at construction. With no user,
 * fixed flows of null and of an empty list are used, so the combined flow still emits once both
 * config flows do.
 */
package com.example.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.AppConfigRepository
import com.example.data.repository.NotificationRepository
import com.example.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DashboardViewModel(
    private val userRepository: UserRepository,
    private val appConfigRepository: AppConfigRepository,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    /**
     * Read once, so a later sign-in does not change which streams are observed.
     */
    private val currentUid = userRepository.currentUserId()

    /**
     * combine waits until every source has emitted, so isLoading stays true until then; three
     * notifications with one read give an unread count of 2. stateIn starts upstream collection on
     * the first subscriber and stops it 5000 ms after the last one leaves.
     */
    val uiState: StateFlow<DashboardUiState> = combine(
        if (currentUid != null) userRepository.observeUserProfile(currentUid) else MutableStateFlow(null),
        appConfigRepository.observeSensiConfig(),
        appConfigRepository.observeGeneralConfig(),
        if (currentUid != null) notificationRepository.observeNotifications(currentUid) else MutableStateFlow(emptyList())
    ) { profile, sensiConfig, generalConfig, notifications ->
        DashboardUiState(
            userProfile = profile,
            sensiConfig = sensiConfig,
            generalConfig = generalConfig,
            unreadNotificationsCount = notifications.count { !it.read },
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = DashboardUiState()
    )
}
