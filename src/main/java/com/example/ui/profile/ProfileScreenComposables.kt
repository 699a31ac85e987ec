/*
 * Defines reusable composable slots for the profile screen, styled with the theme colors: edit and
 * logout icons, plus the texts for editing the profile name.
 */
package com.example.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.neonCyan
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary

/**
 * This is the only icon here with a content description, so accessibility services announce it; 18
 * dp keeps it small.
 */
val editIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Edit,
        contentDescription = "Edit Name",
        modifier = Modifier.size(18.dp),
        tint = neonCyan
    )
}
/**
 * The auto-mirrored variant flips in right-to-left layouts, and the null description marks the
 * icon as decorative.
 */
val logoutIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.Logout, null, tint = Color.White)
}
val editProfileNameText: @Composable () -> Unit = {
    Text("Edit Profile Name", color = textPrimary, fontWeight = FontWeight.Bold)
}
val displayNameText: @Composable () -> Unit = {
    Text("Display Name")
}
/**
 * The RowScope receiver lets this slot be passed as Material 3 button content.
 */
val saveButtonText: @Composable RowScope.() -> Unit = {
    Text("SAVE", color = neonCyan, fontWeight = FontWeight.Bold)
}
/**
 * The muted color ranks cancel visually below the neon-cyan save text.
 */
val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("CANCEL", color = textMuted)
}
