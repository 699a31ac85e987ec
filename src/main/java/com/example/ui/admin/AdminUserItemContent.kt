/*
 * Maps a lazy-list row index to its user and renders that user's card. Tapping the card writes the
 * user into the shared dialog state.
 */
package com.example.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.data.model.UserProfile

/** Renders the user card for one row of the admin users list. */
class AdminUserItemContent(
  private val items: List<UserProfile>,
  private val selectedUserForDialog: MutableState<UserProfile?>
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val user: UserProfile = items[index]
    // Keyed on user, so the same click lambda is reused while the row's user is unchanged.
    val onClick = remember(user) { { selectedUserForDialog.value = user } }
    AdminUserCard(user, onClick)
  }
}
