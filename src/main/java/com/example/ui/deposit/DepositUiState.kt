/*
 * Immutable state for the deposit screen: loaded profile, config and payment orders, an optional
 * pending checkout, progress flags, and an outcome or error message.
 */
package com.example.ui.deposit

import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.model.UserProfile

/**
 * The defaults give an idle screen with nothing loaded; result pairs a Boolean with a message
 * string.
 */
data class DepositUiState(
    val profile: UserProfile? = null,
    val config: SensiConfig = SensiConfig(),
    val payments: List<PaymentOrder> = emptyList(),
    val checkout: PendingCheckout? = null,
    val showCheckout: Boolean = false,
    val isCreating: Boolean = false,
    val isVerifying: Boolean = false,
    val result: Pair<Boolean, String>? = null,
    val error: String? = null
)
