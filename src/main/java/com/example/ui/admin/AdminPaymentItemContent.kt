/*
 * Draws the payment card for the order at a given list index, and on approve or reject stores that
 * order in the matching shared state holder so that the screen holding it can react.
 */
package com.example.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.data.model.PaymentOrder

/** Renders the payment order card for one row of the admin payments list. */
class AdminPaymentItemContent(
    private val items: List<PaymentOrder>,
    private val paymentToApprove: MutableState<PaymentOrder?>,
    private val paymentToReject: MutableState<PaymentOrder?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must come from the same items list, because an out-of-range index throws here.
        val item = items[index]
        // The callbacks only record the chosen order and take no action on it themselves.
        AdminPaymentOrderCard(
            order = item,
            onApprove = { paymentToApprove.value = item },
            onReject = { paymentToReject.value = item },
        )
    }
}
