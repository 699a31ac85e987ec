/*
 * Unit tests of AdminUiState's derived values. Counts, revenue, search and payment filtering are
 * all computed from the users and payments lists. Each search or filter case copies the state with
 * one changed input.
 */
package com.example

import com.example.data.model.PaymentOrder
import com.example.data.model.UserProfile
import com.example.ui.admin.AdminUiState
import org.junit.Assert.assertEquals
import org.junit.Test

class AdminUiStateTest {
    /**
     * "Admin" with a capital does not count as an admin: adminCount is 1.
     */
    private val users = listOf(
        UserProfile(uid = "u1", name = "Alpha", email = "alpha@mail.example", sensiActive = true, role = "admin"),
        UserProfile(uid = "u2", name = "Bravo", email = "bravo@Host.example", isBlocked = true),
        UserProfile(uid = "X3", name = "charlie", email = "c@mail.example", role = "Admin")
    )
    private val payments = listOf(
        PaymentOrder("p1", amount = 100.0, status = "success"),
        PaymentOrder("p2", amount = 50.0, status = "pending"),
        PaymentOrder("p3", amount = 70.0, status = "failed"),
        PaymentOrder("p4", amount = 30.5, status = "success")
    )
    private val state = AdminUiState(users = users, payments = payments)

    @Test
    fun countsTakeExactRolesAndStatusesAndRevenueOnlySuccess() {
        assertEquals(listOf(3, 1, 1, 1), with(state) { listOf(totalUsers, sensiActiveCount, blockedCount, adminCount) })
        assertEquals(listOf(1, 2), listOf(state.pendingPaymentsCount, state.successPaymentsCount))
        // Only success orders are summed: 100 + 30.5 = 130.5.
        assertEquals(130.5, state.totalRevenue, 0.0)
    }

    @Test
    fun searchMatchesNameEmailOrUidIgnoringCaseAndABlankQueryShowsAll() {
        // Matches on name, email or uid in any case. A blank query of spaces returns everyone, in
        // list order.
        fun search(query: String) = state.copy(searchQuery = query).filteredUsers.map { it.uid }
        assertEquals(listOf("u2"), search("HOST"))
        assertEquals(listOf("X3"), search("x3"))
        assertEquals(listOf("u1"), search("alp"))
        assertEquals(listOf("u1", "u2", "X3"), search("   "))
        assertEquals(emptyList<String>(), search("zulu"))
    }

    @Test
    fun paymentFiltersSelectByStatusAndUnknownKeysShowAll() {
        fun filter(key: String) = state.copy(paymentFilter = key).filteredPayments.map { it.paymentId }
        assertEquals(listOf("p2"), filter("PENDING"))
        assertEquals(listOf("p1", "p4"), filter("SUCCESS"))
        assertEquals(listOf("p3"), filter("FAILED"))
        assertEquals(listOf("p1", "p2", "p3", "p4"), filter("ALL"))
        // Filter keys are case-sensitive: "pending" is unknown, so all payments show.
        assertEquals(listOf("p1", "p2", "p3", "p4"), filter("pending"))
    }
}
