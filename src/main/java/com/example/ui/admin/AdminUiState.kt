/*
 * Holds one immutable snapshot of the admin screen: loaded users, payments and logs, the four
 * config objects, the search and filter inputs, and action feedback. Every count, the revenue
 * total and both filtered lists are getters recomputed from those lists on each read, so they
 * cannot drift from them.
 */
package com.example.ui.admin

import com.example.data.model.AdminAuditLog
import com.example.data.model.GeneralConfig
import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.model.SupportConfig
import com.example.data.model.UserProfile
import com.example.data.model.WebsitesConfig

data class AdminUiState(
    val users: List<UserProfile> = emptyList(),
    val payments: List<PaymentOrder> = emptyList(),
    val logs: List<AdminAuditLog> = emptyList(),
    
    val sensiConfig: SensiConfig = SensiConfig(),
    val websitesConfig: WebsitesConfig = WebsitesConfig(),
    val generalConfig: GeneralConfig = GeneralConfig(),
    val supportConfig: SupportConfig = SupportConfig(),
    
    val searchQuery: String = "",
    val paymentFilter: String = "ALL", // "ALL", "PENDING", "SUCCESS", "FAILED"
    val selectedUser: UserProfile? = null,
    
    val isPerformingAction: Boolean = false,
    val feedbackMessage: String? = null
) {
    val totalUsers: Int get() = users.size
    val sensiActiveCount: Int get() = users.count { it.sensiActive }
    val blockedCount: Int get() = users.count { it.isBlocked }
    val adminCount: Int get() = users.count { it.isAdmin() }
    
    /**
     * Statuses are matched as exact lowercase strings, while paymentFilter uses uppercase names.
     */
    val pendingPaymentsCount: Int get() = payments.count { it.status == "pending" }
    val successPaymentsCount: Int get() = payments.count { it.status == "success" }
    /**
     * Only successful payments count toward revenue; for example, 10.0 success plus 5.0 pending
     * gives 10.0.
     */
    val totalRevenue: Double get() = payments.filter { it.status == "success" }.sumOf { it.amount }
    
    /**
     * A query that is empty or only whitespace returns every user. Otherwise a user is kept when
     * the query is a case-insensitive substring of their name, email or uid.
     */
    val filteredUsers: List<UserProfile> get() {
        return if (searchQuery.isBlank()) {
            users
        } else {
            users.filter {
                it.name.contains(searchQuery, ignoreCase = true) ||
                it.email.contains(searchQuery, ignoreCase = true) ||
                it.uid.contains(searchQuery, ignoreCase = true)
            }
        }
    }
    
    val filteredPayments: List<PaymentOrder> get() {
        // Any value other than the three names, including "ALL", returns the full list.
        return when (paymentFilter) {
            "PENDING" -> payments.filter { it.status == "pending" }
            "SUCCESS" -> payments.filter { it.status == "success" }
            "FAILED" -> payments.filter { it.status == "failed" }
            else -> payments
        }
    }
}
