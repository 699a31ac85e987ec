/*
 * Draws a short bold label as a rounded pill. The fill is painted before the padding, so the
 * coloured area includes the 8dp by 3dp inset around the text.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A small pill label; the background defaults to the text colour at 15% alpha. */
@Composable
fun StatusBadge(
    text: String,
    color: Color,
    backgroundColor: Color = color.copy(alpha = 0.15f)
) {
    // clip runs before background so the fill takes the rounded shape rather than a square.
    Text(
        text = text,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(backgroundColor)
            .padding(horizontal = 8.dp, vertical = 3.dp)
    )
}
