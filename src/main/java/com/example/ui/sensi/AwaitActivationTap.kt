/*
 * Turns every tap detected in this pointer scope into a call to the navigation callback.
 */
package com.example.ui.sensi

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitActivationTap(onNavigateToActivation: () -> Unit) {
  detectTapGestures(onTap = { onNavigateToActivation() })
}
