/*
 * Shows the paid unlock screen for the Sensi module, driven entirely by the state that
 * SensiViewModel exposes. It collects uiState, renders a pricing card from sensiConfig, and
 * compares the profile balance against the price to choose which buttons appear. Paying from the
 * balance goes back to the view model through activateWithBalance, and a shortfall is sent to the
 * caller through onNavigateToDeposit. A LaunchedEffect watches the profile's sensiActive flag and
 * leaves for the Sensi dashboard once it is true, so a successful activation that updates the
 * profile moves the user on without any button handling it.
 */
package com.example.ui.sensi

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.components.StatusBadge
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.GoldYellow
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonRed
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.utils.CustomTabHelper

/**
 * This screen offers the paid Sensi unlock. It pays from the in-app balance when that covers the
 * price, and otherwise routes to a deposit through onNavigateToDeposit. Price, currency, duration and help
 * URL all come from uiState.sensiConfig.
 */
@Composable
fun SensiActivationScreen(
    viewModel: SensiViewModel,
    onNavigateToDeposit: (Int) -> Unit = {},
    onNavigateToDashboard: () -> Unit,
    onNavigateToSensiDashboard: () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    var adminKey by remember { mutableStateOf("") }
    var showAdminUnlockDialog by remember { mutableStateOf(false) }
    // collectAsState makes every new uiState emission recompose this screen, so the price,
    // balance, loading flag and error text below always reflect the latest state.
    val uiState by viewModel.uiState.collectAsState()
    
    // Keyed on sensiActive, so this runs on first composition and again each time the flag
    // changes. It calls onNavigateToSensiDashboard only when the flag is true. A null profile or a false flag
    // does nothing, and an already-active user leaves the screen right away.
    LaunchedEffect(uiState.userProfile?.sensiActive) {
        if (uiState.userProfile?.sensiActive == true) {
            onNavigateToSensiDashboard()
        }
    }
    
    // The transparent container lets whatever background sits behind this screen show through. The
    // Scaffold's inner padding is applied before verticalScroll, so the scrolling content stays
    // below the top bar.
    Scaffold(
        topBar = {
            WizzTopAppBar(
                title = "SENSI ACTIVATION",
                showBack = true,
                onBack = onNavigateToDashboard
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Center Orb Visual
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(NeonCyan.copy(alpha = 0.25f), Color.Transparent)
                        )
                    )
                    .border(2.dp, NeonCyan, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The lock icon is decorative, so a null contentDescription leaves it out of
                // accessibility announcements, and the heading text carries the meaning.
                Icon(
                    Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = NeonCyan
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "SENSI ENGINE LOCKED",
                color = TextPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 2.sp
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Activate the premium esports module to unlock hardware DPI, Touch Sensitivity, FPS boost & Text-To-Speech tuning.",
                color = TextSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
                modifier = Modifier.padding(horizontal = 8.dp)
            )
            
            Spacer(modifier = Modifier.height(24.dp))
            
            // Pricing premium card
            GlassCard(
                modifier = Modifier.fillMaxWidth(),
                borderColor = GoldYellow.copy(alpha = 0.6f)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    StatusBadge(
                        text = "SPECIAL ACTIVATION ACCESS",
                        color = GoldYellow,
                        backgroundColor = GoldYellow.copy(alpha = 0.15f)
                    )
                    
                    Spacer(modifier = Modifier.height(14.dp))
                    
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Center) {
                        // The taka sign is fixed in the layout, while the currency label after the
                        // amount comes from sensiConfig, so the two can show different currencies.
                        Text(
                            text = "৳",
                            color = NeonCyan,
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // toInt truncates toward zero, so a configured price of 149.9 is shown as
                        // 149. The comparisons further down still use the unrounded Double.
                        Text(
                            text = "${uiState.sensiConfig.price.toInt()}",
                            color = TextPrimary,
                            fontSize = 44.sp,
                            fontWeight = FontWeight.Black
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = uiState.sensiConfig.currency,
                            color = TextSecondary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                    }
                    
                    // The day count is inserted as configured, and the "Lifetime" wording stays
                    // the same whatever that number is.
                    Text(
                        text = "Lifetime / ${uiState.sensiConfig.activationDurationDays} Days Esports Access",
                        color = NeonGreen,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // Benefit bullet points
                    FeatureCheckRow("Hardware DPI Calibration & Target Calculator")
                    // The benefit labels are fixed strings that do not depend on sensiConfig, and
                    // each one becomes a FeatureCheckRow.
                    FeatureCheckRow("120Hz Touch Response & Esports Sensitivity")
                    FeatureCheckRow("Safe Hardware FPS & RAM Cleaner")
                    FeatureCheckRow("Voice Cues Text-To-Speech API Integration")
                    FeatureCheckRow("Display Refresh Rate Telemetry & Settings")
                }
            }
            
            Spacer(modifier = Modifier.height(24.dp))
            
            // Both values are read once per composition and shared by the balance label, the
            // branch that shows the balance button, and the deposit button's text and amount.
            val sensiPrice = uiState.sensiConfig.price
            // A missing profile counts as a zero balance. The balance button is then hidden unless
            // the price is zero or less, and the deposit button asks for the full price.
            val userBalance = uiState.userProfile?.balance ?: 0.0
            
            // Show current balance customized message
            Text(
                text = "Your balance: ৳${userBalance.toInt()}",
                color = NeonGreen,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth()
            )
            
            Spacer(modifier = Modifier.height(10.dp))
            
            // The comparison uses the raw Doubles, but the labels show truncated whole numbers.
            // For example, a balance of 99.5 against a price of 100 hides this button even though
            // the label above reads ৳99.
            if (userBalance >= sensiPrice) {
                // The spinner follows isCreatingPayment from the view model. Any failure shows up
                // through paymentErrorMessage, which is rendered just below.
                CyberButton(
                    text = "ACTIVATE SENSI WITH BALANCE (৳${sensiPrice.toInt()})",
                    onClick = {
                        viewModel.activateWithBalance()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    type = CyberButtonType.SUCCESS,
                    loading = uiState.isCreatingPayment,
                    testTag = "activate_with_balance_button"
                )
                Spacer(modifier = Modifier.height(10.dp))
            }
            
            // Copying the value into a local val lets the null check smart-cast it. That is not
            // possible on a property read through the delegated uiState.
            val errorMsg = uiState.paymentErrorMessage
            if (errorMsg != null) {
                Text(
                    text = errorMsg,
                    color = NeonRed,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }
            
            // The label and the navigation amount are derived differently. The label floors the
            // shortfall at 1, so a balance of 99.5 against a price of 100 gives 0.5 → 0 → "ADD
            // ৳1". The click handler floors it at 0, so a balance of 150 against 100 gives -50 →
            // 0, and that 0 is passed to onNavigateToDeposit.
            CyberButton(
                text = if (userBalance >= sensiPrice) "ADD MORE MONEY (OIPAY AUTO)" else "ADD ৳${(sensiPrice - userBalance).toInt().coerceAtLeast(1)} VIA OIPAY (AUTO)",
                onClick = {
                    val requiredDeposit = (sensiPrice - userBalance).toInt()
                    onNavigateToDeposit(requiredDeposit.coerceAtLeast(0))
                },
                modifier = Modifier.fillMaxWidth(),
                type = CyberButtonType.PRIMARY,
                icon = {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                },
                testTag = "pay_now_button"
            )
            
            // A blank or whitespace-only help URL hides this button completely.
            if (uiState.sensiConfig.helpVideoUrl.isNotBlank()) {
                Spacer(modifier = Modifier.height(12.dp))
                // The handler reads helpVideoUrl when it is tapped and opens it through
                // CustomTabHelper, using the Activity context captured from LocalContext above.
                CyberButton(
                    text = "টাকা কিভাবে এড করবে? (ভিডিও)",
                    onClick = { CustomTabHelper.openUrl(context, uiState.sensiConfig.helpVideoUrl) },
                    modifier = Modifier.fillMaxWidth(),
                    type = CyberButtonType.SECONDARY,
                    icon = {
                        Icon(
                            Icons.Default.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                    },
                    testTag = "help_video_button"
                )
            }
            
            // These two spacers together leave 44dp at the end of the scrolling column, so the
            // last button can scroll clear of the bottom edge.
            Spacer(modifier = Modifier.height(20.dp))
            
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Draws one benefit line as a green check icon followed by secondary-colored text. The card above
 * uses it for each of its five feature entries.
 */
@Composable
private fun FeatureCheckRow(text: String) {
    // fillMaxWidth together with Arrangement.Start left-aligns each row, even though the enclosing
    // column centers its children horizontally.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Like the lock icon, the check mark has a null contentDescription, so accessibility
        // services read only the benefit text.
        Icon(
            Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = NeonGreen
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = text,
            color = TextSecondary,
            fontSize = 12.sp
        )
    }
}
