/*
 * Shows the in-app notifications for one user id, reading them from a repository flow and
 * redrawing whenever that flow emits. When the list is empty a centred placeholder is shown;
 * otherwise each notification becomes a card in a lazy list. Tapping an unread card launches the
 * repository's markAsRead in a coroutine scope owned by this screen. The card's look depends on
 * the notification's type string and its read flag, and the repository flow carries the change
 * back to the screen.
 */
package com.example.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.InAppNotification
import com.example.data.repository.NotificationRepository
import com.example.ui.components.GlassCard
import com.example.ui.components.StatusBadge
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.cyberBorder
import com.example.ui.theme.electricViolet
import com.example.ui.theme.goldYellow
import com.example.ui.theme.neonCyan
import com.example.ui.theme.neonGreen
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

@Composable
fun NotificationsScreen(
    uid: String,
    notificationRepository: NotificationRepository,
    onBack: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // The initial value is an empty list, so the empty placeholder can show until the flow first
    // emits.
    val notifications by notificationRepository.observeNotifications(uid).collectAsState(emptyList())

    Scaffold(
        topBar = { WizzTopAppBar("NOTIFICATIONS", true, onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        if (notifications.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(innerPadding), Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.NotificationsOff, null, Modifier.size(54.dp), textMuted)
                    Spacer(Modifier.height(14.dp))
                    Text("No Notifications Yet", color = textSecondary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("System updates & Sensi alerts will appear here.", color = textMuted, fontSize = 12.sp)
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The key must be unique across the list; Compose throws on duplicate keys. Keying
                // by id keeps each item's state with its notification when the list changes.
                items(notifications, key = { it.notificationId }) { notification ->
                    NotificationItemCard(notification) {
                        // markAsRead runs in the scope from rememberCoroutineScope, so a call
                        // still running is cancelled if this screen leaves the composition.
                        coroutineScope.launch {
                            notificationRepository.markAsRead(notification.notificationId)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationItemCard(notification: InAppNotification, onClick: () -> Unit) {
    // Type matching is exact and case-sensitive. Any other value, including a differently cased
    // "System", gets the cyan accent.
    val accentColor = when (notification.type) {
        "system" -> electricViolet
        "sensi" -> neonGreen
        "promo" -> goldYellow
        else -> neonCyan
    }

    GlassCard(
        modifier = Modifier.fillMaxWidth().clickable { if (!notification.read) onClick() },
        borderColor = if (!notification.read) accentColor.copy(alpha = 0.5f) else cyberBorder
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Box(
                Modifier.size(36.dp).clip(CircleShape).background(accentColor.copy(alpha = 0.15f)),
                Alignment.Center
            ) {
                // There is no "system" case here, so system notifications share the Info icon with
                // unknown types and differ from them only by accent colour.
                Icon(
                    when (notification.type) {
                        "sensi" -> Icons.Default.Speed
                        "promo" -> Icons.Default.Campaign
                        else -> Icons.Default.Info
                    }, null, Modifier.size(18.dp), accentColor
                )
            }
            Spacer(Modifier.width(12.dp))
            // A weight of 1 lets the text column take the width left after the 36 dp icon and the
            // 12 dp spacer.
            Column(Modifier.weight(1f)) {
                // SpaceBetween keeps the title at the left and pushes the NEW badge to the right
                // edge.
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text(notification.title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (!notification.read) {
                        StatusBadge("NEW", color = neonCyan, backgroundColor = neonCyan.copy(alpha = 0.15f))
                    }
                }
                Spacer(Modifier.height(4.dp))
                Text(notification.message, color = textSecondary, fontSize = 12.sp, lineHeight = 16.sp)
                Spacer(Modifier.height(6.dp))
                Text(
                    notification.createdAt?.toDate()?.toString()?.take(16) ?: "Recent",
                    color = textMuted,
                    fontSize = 10.sp
                )
            }
        }
    }
}
