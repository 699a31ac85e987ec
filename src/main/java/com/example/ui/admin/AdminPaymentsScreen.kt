/*
 * Shows an admin list of payment orders that can be narrowed by status, and lets the admin approve
 * or reject pending orders through confirmation dialogs. AdminPaymentsScreen reads all its data
 * from the view model's uiState flow. It sends filter changes, approvals and rejections back as
 * view-model calls and never edits the list itself. Each row is drawn by AdminPaymentOrderCard,
 * which only reports taps upward through onApprove and onReject. The screen keeps the tapped order
 * in local state, and a non-null value there is what opens the matching dialog, so the view model
 * is called only after the admin confirms.
 */
package com.example.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.PaymentOrder
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.components.StatusBadge
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.CyberBorder
import com.example.ui.theme.CyberSurfaceVariant
import com.example.ui.theme.GoldYellow
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonOrange
import com.example.ui.theme.NeonRed
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/**
 * Builds the filter chips, a count header, and either an empty message or the order list. On top
 * of these it draws at most one approve dialog and one reject dialog, each driven purely by one of
 * the two remembered order values below.
 */
@Composable
fun AdminPaymentsScreen(
    viewModel: AdminViewModel,
    onBack: () -> Unit
) {
    // collectAsState subscribes to the view model's state flow, so each newly emitted state
    // recomposes the chips, the count and the list with the latest paymentFilter and
    // filteredPayments.
    val uiState by viewModel.uiState.collectAsState()
    // A non-null value here opens the approval dialog for that order, and every way out of the
    // dialog (confirm, cancel or tapping outside) sets it back to null. rejectOrder works the same
    // way for its own dialog. Both are held with remember, so they last only while this composable
    // stays in the composition.
    var approveOrder by remember { mutableStateOf<PaymentOrder?>(null) }
    var rejectOrder by remember { mutableStateOf<PaymentOrder?>(null) }

    Scaffold(
        topBar = { WizzTopAppBar("PAYMENT ORDERS", showBack = true, onBack = onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {

            // FILTER CHIPS
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // These labels are both the values passed to setPaymentFilter and the values
                // compared with paymentFilter. A chip therefore shows as selected only when the
                // stored filter matches its text exactly, upper case included.
                listOf("ALL", "PENDING", "SUCCESS", "FAILED").forEach { filter ->
                    val isSelected = uiState.paymentFilter == filter
                    // Each label becomes its own lazy item, giving four chips in a fixed order.
                    item {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isSelected) NeonCyan.copy(alpha = 0.2f) else CyberSurfaceVariant)
                                .border(1.dp, if (isSelected) NeonCyan else CyberBorder, RoundedCornerShape(8.dp))
                                .clickable { viewModel.setPaymentFilter(filter) }
                                .padding(horizontal = 14.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = filter,
                                color = if (isSelected) NeonCyan else TextSecondary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // SUMMARY HEADER
            Text(
                text = "${uiState.filteredPayments.size} TRANSACTIONS FOUND",
                color = TextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            Spacer(modifier = Modifier.height(10.dp))

            // LIST OF TRANSACTIONS
            if (uiState.filteredPayments.isEmpty()) {
                // Replaces the list whenever the current filter leaves no orders. The message
                // names the active filter, for example "No transactions found under 'FAILED'."
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No transactions found under '${uiState.paymentFilter}'.", color = TextMuted, fontSize = 14.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // paymentId is the item key, so it must be unique within filteredPayments,
                    // because a Compose lazy list rejects duplicate keys. Keying by id also lets
                    // each card keep its place and state when orders are removed or reordered.
                    items(
                        uiState.filteredPayments,
                        key = { it.paymentId }
                    ) { order ->
                        AdminPaymentOrderCard(
                            order = order,
                            onApprove = {
                                approveOrder = order
                            },
                            onReject = {
                                rejectOrder = order
                            }
                        )
                    }
                }
            }
        }

        // APPROVE PAYMENT CONFIRMATION MODAL
        approveOrder?.let { order ->
            AlertDialog(
                onDismissRequest = { approveOrder = null },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.verifyAndApprovePayment(order.paymentId)
                        approveOrder = null
                    }) {
                        // The confirm action calls verifyAndApprovePayment with the id captured by
                        // let and then clears approveOrder to close the dialog. Because the order
                        // is captured, running the call before the clear still sends the right id.
                        Text("CONFIRM APPROVAL", color = NeonGreen, fontWeight = FontWeight.Bold)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { approveOrder = null }) {
                        Text("CANCEL", color = TextSecondary)
                    }
                },
                title = { Text("APPROVE PAYMENT GATEWAY", color = NeonCyan, fontSize = 16.sp, fontWeight = FontWeight.Black) },
                text = {
                    Text("Are you sure you want to approve Order ${order.paymentId} for ৳${order.amount.toInt()} ${order.currency} from ${order.userEmail}? This will instantly activate Sensi status for the user and record an audit log.", color = TextPrimary, fontSize = 13.sp)
                },
                containerColor = Color.Transparent
            )
        }

        // REJECT PAYMENT CONFIRMATION MODAL
        rejectOrder?.let { order ->
            AlertDialog(
                onDismissRequest = { rejectOrder = null },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.updatePaymentStatus(order.paymentId, "failed")
                        rejectOrder = null
                    }) {
                        // Rejection passes the literal status "failed" to updatePaymentStatus, and
                        // the card colours that status red.
                        Text("REJECT", color = NeonRed, fontWeight = FontWeight.Bold)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { rejectOrder = null }) {
                        Text("BACK", color = TextSecondary)
                    }
                },
                title = { Text("MARK AS FAILED", color = NeonRed, fontSize = 16.sp, fontWeight = FontWeight.Black) },
                text = {
                    Text("Mark Order ${order.paymentId} as failed?", color = TextPrimary, fontSize = 13.sp)
                },
                containerColor = Color.Transparent
            )
        }
    }
}

/**
 * Draws one order as a card showing the id and status badge, the user, the amount and gateway,
 * optional reference and verifier lines, and action buttons only while the status is exactly
 * "pending". It holds no state and reports taps only through the two callbacks.
 */
@Composable
internal fun AdminPaymentOrderCard(
    order: PaymentOrder,
    onApprove: () -> Unit,
    onReject: () -> Unit
) {
    // Status matching is exact and case-sensitive. "success" is green, "failed" and "cancelled"
    // are red, and every other value, whether "pending" or any unknown string such as "SUCCESS",
    // falls through to orange.
    val statusColor = when (order.status) {
        "success" -> NeonGreen
        "failed", "cancelled" -> NeonRed
        else -> NeonOrange
    }

    // Only pending orders get a half-transparent orange border. Every other status uses the
    // standard border colour.
    val borderColor = if (order.status == "pending") NeonOrange.copy(alpha = 0.5f) else CyberBorder

    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = borderColor) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = order.paymentId,
                    color = NeonCyan,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // The badge shows the raw status string, with a background in the same colour at
                // 15% opacity.
                StatusBadge(text = order.status, color = statusColor, backgroundColor = statusColor.copy(alpha = 0.15f))
            }

            Spacer(modifier = Modifier.height(6.dp))
            Text("User: ${order.userName} (${order.userEmail})", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // toInt() keeps only the whole part of the amount, so 499.75 shows as 499. The
                // approval dialog formats the amount the same way.
                Text("Amount: ৳${order.amount.toInt()} ${order.currency}", color = GoldYellow, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("Gateway: ${order.gateway}", color = TextSecondary, fontSize = 12.sp)
            }

            // The reference and verifier lines appear only when their strings are non-empty. Each
            // brings its own 4dp spacer, so no gap is left when a line is hidden.
            if (order.transactionRef.isNotEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text("Trx Reference: ${order.transactionRef}", color = NeonGreen, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }

            if (order.verifiedBy.isNotEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text("Verified By: ${order.verifiedBy}", color = TextMuted, fontSize = 11.sp)
            }

            // Buttons for pending orders
            if (order.status == "pending") {
                Spacer(modifier = Modifier.height(12.dp))
                // The two button weights split the width left after the 8dp gap in a 1 : 0.6
                // ratio, so approve takes 1/1.6 = 62.5% of it and reject takes 37.5%.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    CyberButton(
                        text = "APPROVE & ACTIVATE",
                        onClick = onApprove,
                        modifier = Modifier.weight(1f),
                        type = CyberButtonType.SUCCESS
                    )
                    CyberButton(
                        text = "REJECT",
                        onClick = onReject,
                        modifier = Modifier.weight(0.6f),
                        type = CyberButtonType.DANGER
                    )
                }
            }
        }
    }
}
