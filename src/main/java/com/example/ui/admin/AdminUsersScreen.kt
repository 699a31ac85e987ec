/*
 * Lets an admin search users and act on one of them. The search field writes each keystroke to the
 * view model, which supplies filteredUsers, and the lazy list renders that list through row
 * content built by AdminUserItemContent. A local selectedUser holder is handed to that content,
 * and whenever it holds a user a dialog of four actions opens. Each action calls a view model
 * method with the opposite of the user's current flag and then clears the holder to close the
 * dialog. Messages from those actions appear in the shared AdminFeedback banner above the user
 * count.
 */
package com.example.ui.admin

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.UserProfile
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.components.StatusBadge
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.CyberBorder
import com.example.ui.theme.CyberSurfaceVariant
import com.example.ui.theme.ElectricViolet
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonRed
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/** Searchable user list; a tap opens the actions for that user. */
@Composable
fun AdminUsersScreen(viewModel: AdminViewModel, onBack: () -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    // Everything below, including the count label, uses the filtered list, not the full user set.
    val users = uiState.filteredUsers
    // null means no dialog is open, and any non-null user opens the dialog at the end of this
    // function.
    val selectedUser = remember { mutableStateOf<UserProfile?>(null) }
    // The row content is rebuilt only when users changes by equality, so a keystroke that yields
    // an equal list reuses the previous content.
    val itemContent = remember(users) { AdminUserItemContent(users, selectedUser) }

    Scaffold(
        topBar = { WizzTopAppBar("MANAGE USERS", showBack = true, onBack = onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp, vertical = 12.dp)) {
            // The field displays uiState.searchQuery rather than local text, so what is typed
            // appears only after the view model emits it back.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                label = { Text("Search name, email or UID") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    focusedBorderColor = NeonCyan,
                    unfocusedBorderColor = CyberBorder
                ),
                modifier = Modifier.fillMaxWidth().testTag("user_search_field")
            )
            Spacer(Modifier.height(10.dp))
            // The banner and its trailing spacer appear together, so no gap is left when there is
            // no message.
            uiState.feedbackMessage?.let {
                AdminFeedback(it, viewModel)
                Spacer(Modifier.height(10.dp))
            }
            // The count reflects the filtered list; for example, a search matching three of fifty
            // users reads "3 USERS".
            Text("${users.size} USERS", color = TextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            Spacer(Modifier.height(8.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Items are addressed by index into users, and the key and content-type lookups
                // are built over the same list, so all three stay aligned.
                items(
                    count = users.size,
                    key = ItemKeyLookup({ user: UserProfile -> user.uid }, users),
                    contentType = ItemContentTypeLookup(DefaultContentType, users)
                ) { index ->
                    itemContent(this, index)
                }
            }
        }
    }

    // user is the snapshot held when the dialog opened, so the button labels reflect the flags at
    // that moment, not later updates.
    selectedUser.value?.let { user ->
        val close = { selectedUser.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(user.name.ifBlank { user.email }, color = NeonCyan, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(user.email, color = TextSecondary, fontSize = 12.sp)
                    // Each toggle passes the negation of the current flag; for example,
                    // sensiActive true calls toggleSensiStatus(uid, false). The dialog closes
                    // right after the call, without waiting for its outcome.
                    UserAction(if (user.sensiActive) "DEACTIVATE SENSI" else "ACTIVATE SENSI", CyberButtonType.SUCCESS) {
                        viewModel.toggleSensiStatus(user.uid, !user.sensiActive); close()
                    }
                    UserAction(if (user.isBlocked) "UNBLOCK USER" else "BLOCK USER", CyberButtonType.SECONDARY) {
                        viewModel.toggleBlockStatus(user.uid, !user.isBlocked); close()
                    }
                    UserAction(if (user.isAdmin()) "REVOKE ADMIN" else "MAKE ADMIN", CyberButtonType.PRIMARY) {
                        viewModel.toggleAdminRole(user.uid, !user.isAdmin()); close()
                    }
                    // DELETE USER calls deleteUser on the first tap and closes the dialog.
                    UserAction("DELETE USER", CyberButtonType.DANGER) {
                        viewModel.deleteUser(user.uid); close()
                    }
                }
            },
            confirmButton = { TextButton(onClick = close) { Text("CLOSE", color = TextSecondary) } },
            containerColor = CyberSurfaceVariant
        )
    }
}

@Composable
private fun UserAction(text: String, type: CyberButtonType, onClick: () -> Unit) {
    // The button label doubles as its test tag, so the tag changes with the label, for example
    // "BLOCK USER" versus "UNBLOCK USER".
    CyberButton(text, onClick = onClick, modifier = Modifier.fillMaxWidth(), type = type, testTag = text)
}

/** One user's row: name, email and role/state badges. */
@Composable
fun AdminUserCard(user: UserProfile, onClick: () -> Unit) {
    // clickable sits on the modifier passed to GlassCard, so the whole card, including its
    // padding, is the tap target.
    GlassCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column {
            Text(user.name, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(user.email, color = TextSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spacers are unconditional, so when the admin badge is absent the Sensi badge
                // still starts 6dp in.
                if (user.isAdmin()) StatusBadge("ADMIN", color = ElectricViolet)
                Spacer(Modifier.width(6.dp))
                // The Sensi badge is the only one always shown, in green when on and in the
                // secondary text colour when off.
                StatusBadge(if (user.sensiActive) "SENSI ON" else "SENSI OFF", color = if (user.sensiActive) NeonGreen else TextSecondary)
                Spacer(Modifier.width(6.dp))
                if (user.isBlocked) StatusBadge("BLOCKED", color = NeonRed)
            }
        }
    }
}
