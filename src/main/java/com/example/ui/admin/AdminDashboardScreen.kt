/*
 * Renders the admin home screen from AdminViewModel's state flow. It shows an optional feedback
 * banner, seven labelled figures laid out two per row as tinted cards, and four buttons that each
 * call a navigation callback supplied by the caller. The screen keeps no state of its own, so
 * every recomposition rebuilds the figure list from the latest uiState. AdminFeedback is also used
 * by the users screen in this package, and it calls back into the same view model to clear the
 * message.
 */
package com.example.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.ElectricViolet
import com.example.ui.theme.GoldYellow
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonOrange
import com.example.ui.theme.NeonRed
import com.example.ui.theme.TextSecondary

/** The platform's counts and revenue, with links to the other admin screens. */
@Composable
fun AdminDashboardScreen(
    viewModel: AdminViewModel,
    onNavigateToUsers: () -> Unit,
    onNavigateToPayments: () -> Unit,
    onNavigateToConfig: () -> Unit,
    onNavigateToLogs: () -> Unit,
    onBack: () -> Unit
) {
    // collectAsState recomposes this screen whenever the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Each triple is label, displayed text and accent colour, and list order is screen order, left
    // to right then down. Revenue is cut with toInt, which truncates toward zero, so 1234.9 shows
    // as ৳1234.
    val stats = listOf(
        Triple("USERS", "${uiState.totalUsers}", NeonCyan),
        Triple("SENSI ACTIVE", "${uiState.sensiActiveCount}", NeonGreen),
        Triple("BLOCKED", "${uiState.blockedCount}", NeonRed),
        Triple("ADMINS", "${uiState.adminCount}", ElectricViolet),
        Triple("PENDING PAYMENTS", "${uiState.pendingPaymentsCount}", NeonOrange),
        Triple("SUCCESS PAYMENTS", "${uiState.successPaymentsCount}", NeonGreen),
        Triple("REVENUE", "৳${uiState.totalRevenue.toInt()}", GoldYellow)
    )

    // The transparent container lets the activity's full-screen background show through.
    Scaffold(
        topBar = { WizzTopAppBar("ADMIN PANEL", showBack = true, onBack = onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The banner appears only while feedbackMessage is non-null.
            uiState.feedbackMessage?.let { AdminFeedback(it, viewModel) }
            // chunked(2) splits the seven figures into rows of 2, 2, 2 and 1.
            stats.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { (label, value, color) ->
                        GlassCard(modifier = Modifier.weight(1f), borderColor = color.copy(alpha = 0.4f)) {
                            Column {
                                Text(label, color = TextSecondary, fontSize = 10.sp, letterSpacing = 1.sp)
                                Text(value, color = color, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }
                    // In the last row the lone revenue card gets a weighted spacer beside it, so
                    // it stays half width like the cards above instead of stretching across.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            CyberButton("MANAGE USERS", onClick = onNavigateToUsers, modifier = Modifier.fillMaxWidth(), testTag = "admin_users_button")
            CyberButton("PAYMENT ORDERS", onClick = onNavigateToPayments, modifier = Modifier.fillMaxWidth(), testTag = "admin_payments_button")
            CyberButton("APP CONFIG", onClick = onNavigateToConfig, modifier = Modifier.fillMaxWidth(), type = CyberButtonType.SECONDARY, testTag = "admin_config_button")
            CyberButton("AUDIT LOGS", onClick = onNavigateToLogs, modifier = Modifier.fillMaxWidth(), type = CyberButtonType.SECONDARY, testTag = "admin_logs_button")
        }
    }
}

/** The outcome of the last admin action; a tap dismisses it. */
@Composable
internal fun AdminFeedback(message: String, viewModel: AdminViewModel) {
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = NeonCyan) {
        Row {
            Text(message, color = NeonCyan, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Only the OK text is clickable, not the whole card. It calls clearFeedback, and the
            // banner goes away once the state's feedbackMessage is null.
            Text("OK", color = NeonGreen, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 8.dp).clickable { viewModel.clearFeedback() })
        }
    }
}
