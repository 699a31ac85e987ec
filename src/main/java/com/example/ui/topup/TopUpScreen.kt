package com.example.ui.topup

import androidx.compose.runtime.Composable
import com.example.ui.components.PortalScreen

@Composable
fun TopUpScreen(topupUrl: String, onBack: () -> Unit) {
    PortalScreen(title = "TOP UP PORTAL", url = topupUrl, onBack = onBack)
}
