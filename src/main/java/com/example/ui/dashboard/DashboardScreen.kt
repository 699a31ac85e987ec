/*
 * Renders the signed-in user's home screen from DashboardViewModel state. It shows optional
 * maintenance and announcement banners from generalConfig, a welcome card with balance, Sensi
 * status and unread count, and then a two-column grid of navigation tiles. Each tile carries a
 * callback passed in by the caller. The tiles are rebuilt on every recomposition, and the admin
 * tile is appended only when the profile reports an admin. A null profile falls back to defaults:
 * "Gamer", a zero balance, locked Sensi and no admin tile.
 */
package com.example.ui.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.GlassCard
import com.example.ui.components.StatusBadge
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.ElectricViolet
import com.example.ui.theme.GoldYellow
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonOrange
import com.example.ui.theme.NeonRed
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/**
 * Every destination is a caller-supplied lambda, so this screen holds no routes of its own.
 */
@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    onNavigateToSensi: () -> Unit,
    onNavigateToDeposit: () -> Unit,
    onNavigateToTopUp: () -> Unit,
    onNavigateToGadget: () -> Unit,
    onNavigateToDeviceInfo: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToNotifications: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToAdmin: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val profile = uiState.userProfile
    // == true turns a null profile into false, so a missing profile shows SENSI LOCKED.
    val sensiActive = profile?.sensiActive == true

    Scaffold(
        topBar = { WizzTopAppBar("DASHBOARD") },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The maintenance banner is only a notice; no tile below is disabled by it.
            if (uiState.generalConfig.maintenanceMode) {
                GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = NeonRed) {
                    Text("MAINTENANCE MODE: some services may be unavailable.", color = NeonRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            // isNotBlank also hides an announcement made only of whitespace.
            if (uiState.generalConfig.announcement.isNotBlank()) {
                GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = GoldYellow.copy(alpha = 0.6f)) {
                    Text(uiState.generalConfig.announcement, color = GoldYellow, fontSize = 13.sp)
                }
            }

            GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = NeonCyan.copy(alpha = 0.5f)) {
                Column {
                    // The "Gamer" fallback applies only when the profile is null; a profile with
                    // an empty name shows "Welcome, ".
                    Text("Welcome, ${profile?.name ?: "Gamer"}", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("BALANCE", color = TextSecondary, fontSize = 11.sp, letterSpacing = 1.sp)
                            // A null balance becomes 0.0, and toInt truncates toward zero, so
                            // 99.99 shows as ৳99.
                            Text("৳${(profile?.balance ?: 0.0).toInt()}", color = NeonGreen, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                        }
                        StatusBadge(
                            if (sensiActive) "SENSI ACTIVE" else "SENSI LOCKED",
                            color = if (sensiActive) NeonGreen else NeonOrange
                        )
                    }
                    // The unread line appears only for counts above zero.
                    if (uiState.unreadNotificationsCount > 0) {
                        Spacer(Modifier.height(8.dp))
                        Text("${uiState.unreadNotificationsCount} unread notifications", color = NeonCyan, fontSize = 12.sp)
                    }
                }
            }

            // There are eight fixed tiles plus the optional admin tile. Eight tiles fill four
            // rows, and nine leave one tile alone in the fifth row.
            val tiles = buildList {
                add(Tile("SENSI TOOLKIT", Icons.Default.Speed, NeonCyan, onNavigateToSensi))
                add(Tile("ADD MONEY", Icons.Default.AccountBalanceWallet, NeonGreen, onNavigateToDeposit))
                add(Tile("TOP UP", Icons.Default.Diamond, ElectricViolet, onNavigateToTopUp))
                add(Tile("GADGETS", Icons.Default.Devices, GoldYellow, onNavigateToGadget))
                add(Tile("DEVICE INFO", Icons.Default.PhoneAndroid, NeonCyan, onNavigateToDeviceInfo))
                add(Tile("PROFILE", Icons.Default.Person, NeonGreen, onNavigateToProfile))
                add(Tile("NOTIFICATIONS", Icons.Default.Notifications, NeonOrange, onNavigateToNotifications))
                add(Tile("SUPPORT", Icons.Default.Headset, ElectricViolet, onNavigateToSupport))
                // A null profile or a non-admin profile leaves this tile out; that only hides the
                // entry point on this screen.
                if (profile?.isAdmin() == true) add(Tile("ADMIN PANEL", Icons.Default.AdminPanelSettings, NeonRed, onNavigateToAdmin))
            }
            // chunked(2) pairs the tiles into rows, with the last row possibly holding one.
            tiles.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { tile -> DashboardTile(tile, Modifier.weight(1f)) }
                    // A lone tile gets a weighted spacer beside it, so it stays half width instead
                    // of stretching across.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A tile bundles a label, an icon, a tint and the callback run when it is tapped.
 */
private class Tile(val label: String, val icon: ImageVector, val color: Color, val onClick: () -> Unit)

@Composable
private fun DashboardTile(tile: Tile, modifier: Modifier) {
    /**
     * clickable is chained onto the caller's weighted modifier, so the whole card, including its
     * padding, is the tap target.
     */
    GlassCard(modifier = modifier.clickable(onClick = tile.onClick), borderColor = tile.color.copy(alpha = 0.4f)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the label next to it already names the
            // tile.
            Icon(tile.icon, contentDescription = null, tint = tile.color)
            Spacer(Modifier.width(8.dp))
            Text(tile.label, color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
