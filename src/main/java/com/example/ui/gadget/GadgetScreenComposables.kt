/*
 * Provides a reusable composable slot that draws the open-in-new icon in white, with no
 * accessibility description.
 */
package com.example.ui.gadget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val openInNewIcon: @Composable () -> Unit = {
    Icon(Icons.Default.OpenInNew, null, tint = Color.White)
}
