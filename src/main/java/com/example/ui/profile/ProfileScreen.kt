package com.example.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.UserProfile
import com.example.data.repository.UserRepository
import com.example.ui.auth.AuthViewModel
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.CyberSurfaceVariant
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.launch

@Composable
fun ProfileScreen(
    userProfile: UserProfile?,
    userRepository: UserRepository,
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    onNavigateToAuth: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val currentName = remember(userProfile) { mutableStateOf(userProfile?.name.orEmpty()) }
    var editing by remember { mutableStateOf(false) }
    var nameInput by remember { mutableStateOf("") }

    Scaffold(
        topBar = { WizzTopAppBar("PROFILE", showBack = true, onBack = onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp)) {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(currentName.value, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        if (userProfile != null) {
                            IconButton(onClick = { nameInput = currentName.value; editing = true }, content = editIcon)
                        }
                    }
                    Text(userProfile?.email.orEmpty(), color = TextSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                    Text("Role: ${userProfile?.role ?: "-"}", color = TextSecondary, fontSize = 13.sp)
                    Text("Balance: ৳${(userProfile?.balance ?: 0.0).toInt()}", color = NeonGreen, fontSize = 13.sp)
                    Text("Sensi: ${if (userProfile?.sensiActive == true) "Active" else "Locked"}", color = TextSecondary, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(20.dp))
            CyberButton(
                text = "SIGN OUT",
                onClick = {
                    authViewModel.signOut()
                    onNavigateToAuth()
                },
                modifier = Modifier.fillMaxWidth(),
                type = CyberButtonType.DANGER,
                icon = logoutIcon,
                testTag = "sign_out_button"
            )
        }
    }

    if (editing && userProfile != null) {
        AlertDialog(
            onDismissRequest = { editing = false },
            title = editProfileNameText,
            text = { OutlinedTextField(value = nameInput, onValueChange = { nameInput = it }, label = displayNameText, singleLine = true) },
            confirmButton = {
                TextButton(
                    onClick = {
                        val trimmed = nameInput.trim()
                        // A blank name is not saved.
                        if (trimmed.isNotEmpty()) scope.launch { saveProfileName(userRepository, userProfile, trimmed, currentName) }
                        editing = false
                    },
                    content = saveButtonText
                )
            },
            dismissButton = { TextButton(onClick = { editing = false }, content = cancelButtonText) },
            containerColor = CyberSurfaceVariant
        )
    }
}
