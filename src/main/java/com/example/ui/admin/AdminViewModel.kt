/*
 * Builds the admin screen's state as one StateFlow by merging live user, payment and audit-log
 * streams, four app-config streams, and four local input flows. Each group is first combined into
 * its own private holder, and the three holders are then combined into AdminUiState. Every action
 * method follows the same order: it raises the busy flag, launches a repository call in
 * viewModelScope with the current admin's email, lowers the flag, and then posts a success or
 * failure message. The UI later removes that message with clearFeedback.
 */
package com.example.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AdminAuditLog
import com.example.data.model.GeneralConfig
import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.model.SupportConfig
import com.example.data.model.UserProfile
import com.example.data.model.WebsitesConfig
import com.example.data.repository.AdminLogRepository
import com.example.data.repository.AppConfigRepository
import com.example.data.repository.PaymentRepository
import com.example.data.repository.UserRepository
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AdminViewModel(
    private val userRepository: UserRepository,
    private val appConfigRepository: AppConfigRepository,
    private val paymentRepository: PaymentRepository,
    private val adminLogRepository: AdminLogRepository
) : ViewModel() {

    private val auth: FirebaseAuth = Firebase.auth

    /**
     * Screen-local inputs. Because each is a MutableStateFlow with an initial value, inputsFlow
     * can emit at once, without waiting for any repository.
     */
    private val _searchQuery = MutableStateFlow("")
    private val _paymentFilter = MutableStateFlow("ALL")
    private val _feedbackMessage = MutableStateFlow<String?>(null)
    private val _isPerformingAction = MutableStateFlow(false)

    // Merge all realtime listeners into a single stream
    private data class DataState(
        val users: List<UserProfile> = emptyList(),
        val payments: List<PaymentOrder> = emptyList(),
        val logs: List<AdminAuditLog> = emptyList()
    )

    /**
     * combine waits until each of the three repository streams has emitted once. After that, a new
     * list from any one of them re-emits DataState with the latest values of the other two.
     */
    private val dataFlow = combine(
        userRepository.observeAllUsers(),
        paymentRepository.observeAllPayments(),
        adminLogRepository.observeAdminLogs()
    ) { users, payments, logs ->
        DataState(users, payments, logs)
    }

    private data class ConfigsState(
        val sensi: SensiConfig = SensiConfig(),
        val websites: WebsitesConfig = WebsitesConfig(),
        val general: GeneralConfig = GeneralConfig(),
        val support: SupportConfig = SupportConfig()
    )

    /**
     * Same rule as dataFlow: no ConfigsState is produced until all four config streams have
     * emitted, so the defaults in ConfigsState are never sent through this flow.
     */
    private val configsFlow = combine(
        appConfigRepository.observeSensiConfig(),
        appConfigRepository.observeWebsitesConfig(),
        appConfigRepository.observeGeneralConfig(),
        appConfigRepository.observeSupportConfig()
    ) { sensi, websites, general, support ->
        ConfigsState(sensi, websites, general, support)
    }

    private data class InputsState(
        val query: String = "",
        val filter: String = "ALL",
        val feedback: String? = null,
        val performing: Boolean = false
    )

    /**
     * The query and filter pass through unchanged; nothing in this class filters users or payments
     * by them.
     */
    private val inputsFlow = combine(
        _searchQuery,
        _paymentFilter,
        _feedbackMessage,
        _isPerformingAction
    ) { query, filter, feedback, performing ->
        InputsState(query, filter, feedback, performing)
    }

    /**
     * Until dataFlow and configsFlow have both produced a value, collectors see the default
     * AdminUiState(). WhileSubscribed(5000) keeps the upstream listeners running for 5 seconds
     * after the last collector leaves, so a quick resubscribe within that window reuses them
     * instead of restarting them.
     */
    val uiState: StateFlow<AdminUiState> = combine(
        dataFlow,
        configsFlow,
        inputsFlow
    ) { data, configs, inputs ->
        AdminUiState(
            users = data.users,
            payments = data.payments,
            logs = data.logs,
            sensiConfig = configs.sensi,
            websitesConfig = configs.websites,
            generalConfig = configs.general,
            supportConfig = configs.support,
            searchQuery = inputs.query,
            paymentFilter = inputs.filter,
            feedbackMessage = inputs.feedback,
            isPerformingAction = inputs.performing
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = AdminUiState()
    )

    /**
     * Read anew on each access from the signed-in user. The fallback is used when there is no user
     * or no email, and whichever value results is passed to every repository write below.
     */
    val adminEmail: String
        get() = auth.currentUser?.email ?: "admin@app.example"

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setPaymentFilter(filter: String) {
        _paymentFilter.value = filter
    }

    /**
     * The flag is set before launch so the UI sees the busy state immediately. Only isSuccess is
     * checked, so the failure's details never reach the message; for example, active = true gives
     * "Sensi status updated to true".
     */
    fun toggleSensiStatus(targetUid: String, active: Boolean) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = userRepository.toggleSensiStatus(targetUid, active, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "Sensi status updated to $active"
            } else {
                _feedbackMessage.value = "Failed to update Sensi"
            }
        }
    }

    fun toggleBlockStatus(targetUid: String, blocked: Boolean) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = userRepository.toggleBlockStatus(targetUid, blocked, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "User block status updated to $blocked"
            } else {
                _feedbackMessage.value = "Failed to block/unblock"
            }
        }
    }

    /**
     * makeAdmin = false maps to role "user", so success shows "Role updated to user".
     */
    fun toggleAdminRole(targetUid: String, makeAdmin: Boolean) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val role = if (makeAdmin) "admin" else "user"
            val result = userRepository.setUserRole(targetUid, role, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "Role updated to $role"
            } else {
                _feedbackMessage.value = "Failed to update role"
            }
        }
    }

    /**
     * Only the message depends on the result here. The user list changes in the UI only when
     * observeAllUsers emits again.
     */
    fun deleteUser(targetUid: String) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = userRepository.deleteUser(targetUid, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "User deleted"
            } else {
                _feedbackMessage.value = "Failed to delete user"
            }
        }
    }

    fun verifyAndApprovePayment(paymentId: String) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = paymentRepository.verifyAndApprovePayment(paymentId, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "Payment approved & Sensi activated!"
            } else {
                _feedbackMessage.value = "Failed to approve payment"
            }
        }
    }

    /**
     * status is any string and is forwarded as is; the filter value and this status are not
     * checked against each other here.
     */
    fun updatePaymentStatus(paymentId: String, status: String) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = paymentRepository.updatePaymentStatus(paymentId, status, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "Payment status changed to $status"
            } else {
                _feedbackMessage.value = "Failed to update payment"
            }
        }
    }

    /**
     * The saved config is not written into local state; it appears in uiState only once
     * observeSensiConfig re-emits. The same holds for the other three update methods below.
     */
    fun updateSensiConfig(config: SensiConfig) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = appConfigRepository.updateSensiConfig(config, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "Sensi configuration saved"
            } else {
                _feedbackMessage.value = "Failed to save Sensi config"
            }
        }
    }

    fun updateWebsitesConfig(config: WebsitesConfig) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = appConfigRepository.updateWebsitesConfig(config, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "Websites configuration saved"
            } else {
                _feedbackMessage.value = "Failed to save websites config"
            }
        }
    }

    fun updateGeneralConfig(config: GeneralConfig) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = appConfigRepository.updateGeneralConfig(config, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "General configuration saved"
            } else {
                _feedbackMessage.value = "Failed to save general config"
            }
        }
    }

    fun updateSupportConfig(config: SupportConfig) {
        _isPerformingAction.value = true
        viewModelScope.launch {
            val result = appConfigRepository.updateSupportConfig(config, adminEmail)
            _isPerformingAction.value = false
            if (result.isSuccess) {
                _feedbackMessage.value = "Support configuration saved"
            } else {
                _feedbackMessage.value = "Failed to save support config"
            }
        }
    }

    /**
     * StateFlow skips a value equal to its current one, so posting the same message twice in a row
     * without clearing it produces no second emission.
     */
    fun clearFeedback() {
        _feedbackMessage.value = null
    }
}
