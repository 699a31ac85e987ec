/*
 * Collects an email and password in saveable local state and passes them, with the current Context
 * and the navigation callback, to one of two AuthViewModel calls. The view model owns validation,
 * loading and error. This screen only reflects isLoading on the two buttons and prints error under
 * the fields. On success the view model invokes onNavigateToDashboard itself, so the screen never
 * inspects a result.
 */
package com.example.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.theme.CyberBorder
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonRed
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/** Email and password sign-in, or a new account with the same fields. */
@Composable
fun AuthScreen(
    viewModel: AuthViewModel,
    onNavigateToDashboard: () -> Unit
) {
    // The context is forwarded so the view model can read this device's details while syncing the
    // profile.
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps both typed values across configuration changes, so a rotation does
    // not clear the form.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // One colour set is shared by both fields so they stay visually identical.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = TextPrimary,
        unfocusedTextColor = TextPrimary,
        focusedBorderColor = NeonCyan,
        unfocusedBorderColor = CyberBorder,
        focusedLabelColor = NeonCyan,
        unfocusedLabelColor = TextSecondary
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("SIGN IN", color = NeonCyan, fontSize = 24.sp, fontWeight = FontWeight.Black, letterSpacing = 3.sp)
        Text("Use your email and password", color = TextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(20.dp))
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Column {
                // The field holds the raw text; trimming happens in the view model, and only for
                // the email.
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    label = { Text("Email") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    colors = fieldColors,
                    modifier = Modifier.fillMaxWidth().testTag("email_field")
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text("Password") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    colors = fieldColors,
                    modifier = Modifier.fillMaxWidth().testTag("password_field")
                )
                // error is set by the view model for blank fields or a failed Firebase or
                // profile-sync call, and a new attempt clears it.
                uiState.error?.let {
                    Spacer(Modifier.height(10.dp))
                    Text(it, color = NeonRed, fontSize = 12.sp)
                }
                Spacer(Modifier.height(16.dp))
                // This button receives the loading flag, while the create-account button is
                // instead disabled while isLoading is true.
                CyberButton(
                    text = "SIGN IN",
                    onClick = { viewModel.signIn(context, email, password, onNavigateToDashboard) },
                    modifier = Modifier.fillMaxWidth(),
                    loading = uiState.isLoading,
                    testTag = "sign_in_button"
                )
                Spacer(Modifier.height(10.dp))
                CyberButton(
                    text = "CREATE ACCOUNT",
                    onClick = { viewModel.createAccount(context, email, password, onNavigateToDashboard) },
                    modifier = Modifier.fillMaxWidth(),
                    type = CyberButtonType.SECONDARY,
                    enabled = !uiState.isLoading,
                    testTag = "create_account_button"
                )
            }
        }
    }
}
