/*
 * Holds two composable lambdas, each drawing one filled Material icon with a fixed tint and a null
 * content description, so callers can pass them straight into icon slots.
 */
package com.example.ui.sensi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.ui.theme.NeonCyan

/**
 * The Sensi activation screen's icons, each created once.
 */
internal object SensiActivationIcons {
  /**
   * White payment icon, marked decorative by its null content description, so the enclosing
   * control must supply the label.
   */
  val paymentIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.Payment,
          tint = Color.White,
          contentDescription = null,
        )
  }

  /**
   * Play-circle icon tinted with the theme's NeonCyan.
   */
  val playIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.PlayCircle,
          tint = NeonCyan,
          contentDescription = null,
        )
  }
}
