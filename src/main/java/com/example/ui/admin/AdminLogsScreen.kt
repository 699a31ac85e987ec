/*
 * Lists audit entries from AdminViewModel's state in a lazy column, or shows a centred placeholder
 * when there are none. Each entry becomes a card with its action, its details, the acting admin
 * with an optional target user, and its creation time. The list order comes straight from the
 * state, and this screen neither sorts nor filters it.
 */
package com.example.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.GlassCard
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.GoldYellow
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/** The admin audit trail, newest first as the repository orders it. */
@Composable
fun AdminLogsScreen(viewModel: AdminViewModel, onBack: () -> Unit) {
    val uiState by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = { WizzTopAppBar("AUDIT LOGS", showBack = true, onBack = onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        if (uiState.logs.isEmpty()) {
            // The empty branch replaces the whole list area, so nothing scrolls when no entries
            // exist.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("No audit entries yet.", color = TextMuted, fontSize = 14.sp)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Rows are keyed by logId so each card keeps its identity when entries are added.
                // LazyColumn throws if two entries share a key.
                items(uiState.logs, key = { it.logId }) { log ->
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        Column {
                            Text(log.action, color = GoldYellow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(log.details, color = TextPrimary, fontSize = 12.sp)
                            // The " on <target>" suffix is added only when targetUserId is
                            // non-empty; otherwise the line reads just "By <adminEmail>".
                            Text("By ${log.adminEmail}" + if (log.targetUserId.isNotEmpty()) " on ${log.targetUserId}" else "", color = TextSecondary, fontSize = 11.sp)
                            // A null createdAt prints an empty line instead of failing. Otherwise
                            // the date's default toString form is shown.
                            Text(log.createdAt?.toDate()?.toString() ?: "", color = TextMuted, fontSize = 10.sp)
                        }
                    }
                }
            }
        }
    }
}
