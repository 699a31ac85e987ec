package com.example.ui.sensi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.PlayCircle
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
internal object `ComposableSingletons$SensiActivationScreenKt` {
  /**
   * Lambda-1358342795
   */
  internal val `lambda$1358342795`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1358342795, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C263@10724L182:SensiActivationScreen.kt#766ezb")
      // Skip only when the parameters are unchanged and the composer allows skipping
      if ((changed and 3) != 2 || !composer.skipping) {
        // Start and end events are both gated on isTraceInProgress, so each traced start is closed
        // by the traceEventEnd below.
        if (isTraceInProgress()) {
            // The first argument repeats the key given to composableLambdaInstance.
            traceEventStart(1358342795, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiActivationScreenKt.lambda\$1358342795.<anonymous> (SensiActivationScreen.kt:263)")
        }
        Icon(
          Icons.Default.Payment,
          tint = Color.White,
          contentDescription = null,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
      }
      else {
        // Reached only when the low bits of changed are 2 and skipping is allowed; the icon
        // composed earlier stays in place.
        composer.skipToGroupEnd()
      }
      } as Function2<Composer, Int, Unit>
    
  /**
   * Lambda-508969374
   */
  internal val `lambda$508969374`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(508969374, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C280@11467L198:SensiActivationScreen.kt#766ezb")
      // Only the low two bits of changed matter: changed = 6 gives 6 and 3 = 2, so the body can be
      // skipped, while 1 or 4 always run it.
      if ((changed and 3) != 2 || !composer.skipping) {
        if (isTraceInProgress()) {
            traceEventStart(508969374, changed, -1,
                    "com.example.ui.sensi.ComposableSingletons\$SensiActivationScreenKt.lambda\$508969374.<anonymous> (SensiActivationScreen.kt:280)")
        }
        Icon(
          Icons.Default.PlayCircle,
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
  }
