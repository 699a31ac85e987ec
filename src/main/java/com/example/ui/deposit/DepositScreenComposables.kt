/*
 * Reusable composable lambdas for the deposit screen's amount label, icons and OK button text.
 * Because they are object properties, each lambda is created once and the same instance is passed
 * wherever it is used.
 */
package com.example.ui.deposit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.ui.theme.NeonCyan

object DepositScreenComposables {

    val amountLabel: @Composable () -> Unit = {
        Text("Amount (\u09f3)")
    }

    /**
     * A null contentDescription marks this icon as decorative to accessibility services.
     */
    val paymentIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Payment, contentDescription = null, tint = Color.White)
    }

    /**
     * Decorative like paymentIcon, but tinted with the theme's NeonCyan.
     */
    val playIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PlayCircle, contentDescription = null, tint = NeonCyan)
    }

    /**
     * Declared with a RowScope receiver so it fits slots that expect RowScope content, such as a
     * Material 3 button's content.
     */
    val okButtonText: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    /**
     * Close and reload are actionable icons, so they carry descriptions for screen readers.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
    }

    val reloadIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Reload", tint = Color.White)
    }
}
