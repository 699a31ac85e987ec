package com.example.ui.gadget

import androidx.compose.runtime.Composable
import com.example.ui.components.PortalScreen

@Composable
fun GadgetScreen(gadgetUrl: String, onBack: () -> Unit) {
    PortalScreen(title = "GADGET SHOP", url = gadgetUrl, onBack = onBack, openIcon = openInNewIcon)
}
