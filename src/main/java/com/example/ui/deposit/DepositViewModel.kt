/*
 * Runs a deposit screen by merging the signed-in user's profile, the remote config and that user's
 * deposit-only payment orders with screen-local state into one `uiState` stream. `startCheckout`
 * checks the amount against the config's limits and builds a reference. It then asks `OiPayApi`
 * for a checkout URL, or uses the Easy Checkout link, and stores the result as a
 * `PendingCheckout`. `verify` later reads that pending amount and reference to confirm the deposit
 * through `PaymentRepository`. Every action writes only to `local`, and its changes reach the UI
 * through the `combine` below.
 */
package com.example.ui.deposit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.PaymentOrder
import com.example.data.model.UserProfile
import com.example.data.network.OiPayApi
import com.example.data.repository.AppConfigRepository
import com.example.data.repository.PaymentRepository
import com.example.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DepositViewModel(
    private val userRepository: UserRepository,
    private val appConfigRepository: AppConfigRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    /**
     * Read once at construction; when null, profile and payments come from fixed flows of null and
     * an empty list for this instance's whole life.
     */
    private val uid = userRepository.currentUserId()
    /**
     * Holds the screen-only fields: flags, error, result and checkout. Its profile, config and
     * payments are always overwritten by `combine`.
     */
    private val local = MutableStateFlow(DepositUiState())

    /**
     * `combine` emits only after all four sources have emitted, so until then `uiState` holds a
     * default `DepositUiState()`. Upstream collection stops 5 seconds after the last subscriber
     * leaves.
     */
    val uiState: StateFlow<DepositUiState> = combine(
        if (uid != null) userRepository.observeUserProfile(uid) else MutableStateFlow<UserProfile?>(null),
        appConfigRepository.observeSensiConfig(),
        if (uid != null) paymentRepository.observeUserPayments(uid) else MutableStateFlow(emptyList<PaymentOrder>()),
        local
    ) { profile, config, orders, l ->
        l.copy(
            profile = profile,
            config = config,
            payments = orders.filter { it.product == PaymentRepository.DEPOSIT_PRODUCT }
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DepositUiState())

    fun startCheckout(amount: Double) {
        // Reads the current snapshot, so it sees default config values if the upstream flows have
        // not emitted yet.
        val config = uiState.value.config
        val profile = uiState.value.profile
        // Bounds are inclusive; with min 100 and max 25000, both 100 and 25000 pass and 99.5 is
        // rejected.
        if (amount < config.minDeposit || amount > config.maxDeposit) {
            local.update {
                it.copy(
                    error = "Enter an amount from ৳${config.minDeposit.toInt()} to ৳${config.maxDeposit.toInt()}"
                )
            }
            return
        }
        val reference = "WM${System.currentTimeMillis()}"
        val usingApi = OiPayApi.isApiConfigured(config)
        if (usingApi) {
            // The creating flag and the cleared error are published before the network call, so
            // the UI can show progress at once.
            local.update { it.copy(isCreating = true, error = null) }
            viewModelScope.launch {
                val result = OiPayApi.createPayment(
                    cfg = config,
                    name = profile?.name.orEmpty(),
                    email = profile?.email.orEmpty(),
                    amount = amount,
                    reference = reference,
                    userId = uid.orEmpty()
                )
                // Any failure from `createPayment` falls back to the Easy Checkout URL, so the
                // checkout still opens and no error is set.
                val url = result.getOrElse { OiPayApi.easyCheckoutUrl(config, amount) }
                local.update {
                    it.copy(
                        showCheckout = true,
                        isCreating = false,
                        checkout = PendingCheckout(amount, reference, url)
                    )
                }
            }
        } else {
            // OiPay API not configured — open the Easy Checkout link directly.
            local.update {
                it.copy(
                    checkout = PendingCheckout(amount, reference, OiPayApi.easyCheckoutUrl(config, amount)),
                    showCheckout = true,
                    error = null
                )
            }
        }
    }

    fun closeCheckout() {
        local.update { it.copy(showCheckout = false) }
    }

    /**
     * Verify a deposit with its OiPay transaction id. [amountHint] is used instead of the
     * pending checkout's amount when given.
     */
    fun verify(trx: String, amountHint: Double? = null) {
        val config = uiState.value.config
        // Precedence is hint, then pending checkout, then 0.0; `verify("X", 500.0)` with a pending
        // 300 uses 500.
        val amount = amountHint ?: uiState.value.checkout?.amount ?: 0.0
        val reference = uiState.value.checkout?.reference ?: ""
        // The checkout view is closed before verification starts, whatever the outcome.
        local.update { it.copy(showCheckout = false, isVerifying = true, error = null) }
        viewModelScope.launch {
            val result = paymentRepository.verifyDeposit(config, trx, amount, reference)
            // The first value of the pair marks success. `Credited` clears the pending checkout,
            // while `UnderReview` keeps it so a later `verify` can reuse its amount and reference.
            result.onSuccess { outcome ->
                val message = when (outcome) {
                    is PaymentRepository.DepositOutcome.Credited ->
                        true to "✅ Payment verified!\n৳${outcome.amount.toInt()} added to your balance."
                    is PaymentRepository.DepositOutcome.UnderReview ->
                        false to "⏳ ${outcome.reason}\n\nTrxID: ${outcome.trx}\nBalance will be added once verified."
                }
                local.update {
                    it.copy(
                        isVerifying = false,
                        checkout = if (outcome is PaymentRepository.DepositOutcome.Credited) null else it.checkout,
                        result = message
                    )
                }
            }
            // On failure the pending checkout is kept, so verification can be retried.
            result.onFailure { e ->
                local.update { it.copy(isVerifying = false, error = e.localizedMessage ?: "Verification failed") }
            }
        }
    }

    fun checkoutCancelled() {
        // The pending checkout stays stored, so `verify` can still use its amount and reference.
        local.update { it.copy(showCheckout = false, error = "Payment cancelled") }
    }

    fun dismissResult() {
        local.update { it.copy(result = null) }
    }

    fun clearError() {
        local.update { it.copy(error = null) }
    }
}
