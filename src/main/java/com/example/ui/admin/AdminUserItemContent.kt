package com.example.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.data.model.UserProfile
import kotlin.jvm.internal.Lambda

class AdminUserItemContent(
  private val items: List<UserProfile>,
  private val selectedUserForDialog: MutableState<UserProfile?>
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    // Compose change-tracking bits for the item scope and the index
    var dirty = changed
    // Zero bits mean the caller gave no change state, so the composer is asked. 0x4 means changed
    // and 0x2 means unchanged.
    if (changed and 0x6 == 0)
        dirty = dirty or if (composer.changed(scope))
            0x4 else 0x2
    // Same check for the index, using bits 0x20 for changed and 0x10 for unchanged.
    if (changed and 0x30 == 0)
        dirty = dirty or if (composer.changed(index))
            0x20 else 0x10
    // The item is skipped only when scope and index are unchanged, bit 0x1 is clear and the
    // composer allows skipping.
    if (dirty and 0x93 == 0x92 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(
          -632812321, dirty, -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
    }
    // The index must lie within items, or this throws.
    val user: UserProfile = items[index]
    composer.startReplaceGroup(447398211)
    sourceInformation(composer, "C*152@6361L32,150@6267L152:AdminUsersScreen.kt#7g3dmi")
    sourceInformationMarkerStart(composer, -262659576, "CC(remember):AdminUsersScreen.kt#9igjgp")
    // The click lambda is rebuilt only when the user instance changes, so the card keeps a stable
    // callback.
    val changedInstance = composer.changedInstance(user)
    var remembered: Any? = composer.rememberedValue()
    if (changedInstance || remembered === Composer.Empty) {
      remembered = {
        selectedUserForDialog.value = user
      }
      composer.updateRememberedValue(remembered)
    }
    val onClick: Any? = remembered
    sourceInformationMarkerEnd(composer)
    // The cast holds because the remembered slot only ever receives the lambda stored above.
    AdminUserCard(user, onClick as Function0<Unit>, composer, 0)
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
