package com.example.ui.sensi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.DeveloperMode
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import com.example.ui.theme.NeonCyan

/**
 * Holder for singletons that are generated for lambda expressions that do not capture.
 */
internal object `ComposableSingletons$SensiDashboardScreenKt` {
  /**
   * Lambda--407751615
   */
  internal val `lambda$-407751615`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-407751615, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C191@8549L195:SensiDashboardScreen.kt#766ezb")
      // Skip only when the parameters are unchanged and the composer allows skipping
      if ((changed and 3) != 2 || !composer.skipping) {
        // Tracing is checked separately at start and end; both checks must stay so the events
        // remain paired around the Icon.
        if (isTraceInProgress()) {
            traceEventStart(-407751615, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiDashboardScreenKt.lambda\$-407751615.<anonymous> (SensiDashboardScreen.kt:191)")
        }
        // A null contentDescription leaves this icon without an accessibility label.
        Icon(
          Icons.Default.Lock,
          tint = Color.White,
          contentDescription = null,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
      }
      else {
        // On this path the Icon call is not made and the composer jumps past this group's content.
        composer.skipToGroupEnd()
      }
      } as Function2<Composer, Int, Unit>
    
  /**
   * Lambda--1911612913
   */
  internal val `lambda$-1911612913`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1911612913, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C337@15248L217:SensiDashboardScreen.kt#766ezb")
      // (changed and 3) reads the low two bits only; for example changed = 10 gives 2, so with
      // composer.skipping true the body is skipped.
      if ((changed and 3) != 2 || !composer.skipping) {
        if (isTraceInProgress()) {
            // The first argument equals this lambda's key, -1911612913.
            traceEventStart(-1911612913, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiDashboardScreenKt.lambda\$-1911612913.<anonymous> (SensiDashboardScreen.kt:337)")
        }
        Icon(
          Icons.Default.DeveloperMode,
          tint = NeonCyan,
          contentDescription = null,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
      }
      else {
        composer.skipToGroupEnd()
      }
      } as Function2<Composer, Int, Unit>
    
  /**
   * Lambda--689010288
   */
  internal val `lambda$-689010288`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-689010288, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C414@18712L212:SensiDashboardScreen.kt#766ezb")
      // Any low-bit value other than 2 makes the body run, even while the composer is skipping.
      if ((changed and 3) != 2 || !composer.skipping) {
        if (isTraceInProgress()) {
            traceEventStart(-689010288, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiDashboardScreenKt.lambda\$-689010288.<anonymous> (SensiDashboardScreen.kt:414)")
        }
        Icon(
          Icons.Default.VolumeUp,
          tint = NeonCyan,
          contentDescription = null,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
      }
      else {
        composer.skipToGroupEnd()
      }
      } as Function2<Composer, Int, Unit>
    
  /**
   * Lambda--93567084
   */
  internal val `lambda$-93567084`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-93567084, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C614@27541L211:SensiDashboardScreen.kt#766ezb")
      // changed = 0 gives 0 here, so the body runs for that input.
      if ((changed and 3) != 2 || !composer.skipping) {
        if (isTraceInProgress()) {
            traceEventStart(-93567084, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiDashboardScreenKt.lambda\$-93567084.<anonymous> (SensiDashboardScreen.kt:614)")
        }
        Icon(
          Icons.Default.Bolt,
          tint = Color.White,
          contentDescription = null,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
      }
      else {
        // Leaves the Bolt icon from the previous composition unchanged.
        composer.skipToGroupEnd()
      }
      } as Function2<Composer, Int, Unit>
    
  /**
   * Lambda-1129035541
   */
  internal val `lambda$1129035541`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1129035541, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C686@30588L212:SensiDashboardScreen.kt#766ezb")
      // Same rule: the body runs unless (changed and 3) == 2 and composer.skipping is true.
      if ((changed and 3) != 2 || !composer.skipping) {
        if (isTraceInProgress()) {
            traceEventStart(1129035541, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiDashboardScreenKt.lambda\$1129035541.<anonymous> (SensiDashboardScreen.kt:686)")
        }
        Icon(
          Icons.Default.Settings,
          tint = NeonCyan,
          contentDescription = null,
        )
        if (isTraceInProgress()) {
            // Called only when tracing is active, mirroring the guarded start above.
            traceEventEnd()
        }
      }
      else {
        composer.skipToGroupEnd()
      }
      } as Function2<Composer, Int, Unit>
    
  /**
   * Lambda--1847978398
   */
  internal val `lambda$-1847978398`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1847978398, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C858@38233L91:SensiDashboardScreen.kt#766ezb")
      // changed = 2 with skipping true takes the else branch; changed = 3 runs the body.
      if ((changed and 3) != 2 || !composer.skipping) {
        if (isTraceInProgress()) {
            traceEventStart(-1847978398, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiDashboardScreenKt.lambda\$-1847978398.<anonymous> (SensiDashboardScreen.kt:858)")
        }
        Icon(
          Icons.Default.RestartAlt,
          tint = Color.White,
          contentDescription = null,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
      }
      else {
        // Skipping keeps the RestartAlt icon as last composed.
        composer.skipToGroupEnd()
      }
      } as Function2<Composer, Int, Unit>
  }
