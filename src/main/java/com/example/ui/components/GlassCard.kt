/*
 * Wraps any content in a padded box with rounded 14dp corners, a semi-transparent surface fill and
 * a 1dp border; it serves as the common card across screens.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.CyberBorder
import com.example.ui.theme.CyberSurfaceVariant

/** A translucent rounded panel with a thin border around [content]. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    borderColor: Color = CyberBorder,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(14.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(CyberSurfaceVariant.copy(alpha = 0.85f))
            .border(1.dp, borderColor, shape)
            .padding(16.dp)
    ) {
        content()
    }
}
