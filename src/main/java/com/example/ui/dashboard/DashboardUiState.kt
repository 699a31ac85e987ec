/*
 * Immutable snapshot of everything the dashboard displays, produced by its view model.
 */
package com.example.ui.dashboard

import com.example.data.model.GeneralConfig
import com.example.data.model.SensiConfig
import com.example.data.model.UserProfile

/**
 * Defaults form the state before any data arrives: no profile, zero unread, loading true.
 */
data class DashboardUiState(
    val userProfile: UserProfile? = null,
    val sensiConfig: SensiConfig = SensiConfig(),
    val generalConfig: GeneralConfig = GeneralConfig(),
    val unreadNotificationsCount: Int = 0,
    val isLoading: Boolean = true
)
