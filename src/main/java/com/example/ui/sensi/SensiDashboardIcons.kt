/*
 * Holds six composable lambdas, each drawing one filled Material icon in white or the theme's
 * NeonCyan with a null content description, so the icon is treated as decorative. Callers pass
 * these values into icon slots and must label the enclosing control themselves.
 */
package com.example.ui.sensi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.DeveloperMode
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.ui.theme.NeonCyan

/**
 * The Sensi dashboard's icons, each created once.
 */
internal object SensiDashboardIcons {
  /**
   * Lock icon in white, like the bolt and restart icons below.
   */
  val lockIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.Lock,
          tint = Color.White,
          contentDescription = null,
        )
  }

  /**
   * Developer-mode icon in NeonCyan, like the volume and settings icons.
   */
  val developerModeIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.DeveloperMode,
          tint = NeonCyan,
          contentDescription = null,
        )
  }

  /**
   * Volume-up icon in NeonCyan, with no content description.
   */
  val volumeUpIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.VolumeUp,
          tint = NeonCyan,
          contentDescription = null,
        )
  }

  /**
   * Bolt icon in white, with no content description.
   */
  val boltIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.Bolt,
          tint = Color.White,
          contentDescription = null,
        )
  }

  /**
   * Settings icon in NeonCyan, with no content description.
   */
  val settingsIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.Settings,
          tint = NeonCyan,
          contentDescription = null,
        )
  }

  /**
   * Restart icon in white, the last of the six.
   */
  val restartIcon: @Composable () -> Unit = {
        Icon(
          Icons.Default.RestartAlt,
          tint = Color.White,
          contentDescription = null,
        )
  }
}
