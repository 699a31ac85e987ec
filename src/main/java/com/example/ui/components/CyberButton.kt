/*
 * Draws a themed button as one Box whose glow, background brush and content color are picked from
 * a CyberButtonType by three parallel when expressions. The modifiers are chained in a fixed
 * order: scale, optional glow shadow, clip, minimum height, background, click handling, then
 * either a border or a shimmer overlay, and padding last. A single MutableInteractionSource is
 * passed to the clickable and also read for the pressed state, so pressing drives the shrink
 * animation. The content is either a progress spinner or an optional icon followed by the label.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.CyberBackground
import com.example.ui.theme.cyberSurfaceVariant
import com.example.ui.theme.electricViolet
import com.example.ui.theme.neonCyan
import com.example.ui.theme.neonRed

/**
 * Each constant selects one branch in each of the three when expressions in CyberButton; since
 * those are exhaustive expressions, a new constant needs a branch in all three.
 */
enum class CyberButtonType {
    PRIMARY,      // Neon Cyan gradient
    SUCCESS,      // Pale blue gradient
    DANGER,       // Neon Red gradient
    SECONDARY     // Cyan outline
}

/**
 * Clicks fire only when enabled is true and loading is false. Disabling replaces the type
 * background with a gray gradient but keeps the type's content color. Loading keeps the type
 * colors but blocks clicks and stops the shimmer.
 */
@Composable
fun CyberButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CyberButtonType = CyberButtonType.PRIMARY,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: @Composable (() -> Unit)? = null,
    testTag: String = "cyber_button"
) {
    val haptic = LocalHapticFeedback.current
    // remember keeps one source across recompositions, so the pressed state collected below comes
    // from the same clickable that receives the touches.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // A press shrinks the button to 97 percent. Scale comes first in the chain, so the shadow,
    // clip and content all shrink together.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1.0f,
        label = "button_scale"
    )

    // Tactical clipped-corner shape
    val cyberShape = CutCornerShape(topStart = 14.dp, topEnd = 0.dp, bottomEnd = 14.dp, bottomStart = 0.dp)

    // SECONDARY uses Color.Transparent, and the shadow branch checks for that color to skip the
    // glow entirely.
    val glowColor = when (type) {
        CyberButtonType.PRIMARY -> neonCyan
        CyberButtonType.SUCCESS -> Color(0xFFEAF3FF)
        CyberButtonType.DANGER -> neonRed
        CyberButtonType.SECONDARY -> Color.Transparent
    }

    // Glossy shimmer sweep animation
    val infiniteTransition = rememberInfiniteTransition(label = "btn_shimmer")
    // The offset is a fraction of the button width. It runs from -0.6 to 1.6 over 2600 ms and
    // restarts instead of reversing, so the band enters from beyond the left edge and leaves past
    // the right. The transition also runs for SECONDARY, which never reads it.
    val shimmerOffset by infiniteTransition.animateFloat(
        initialValue = -0.6f,
        targetValue = 1.6f,
        animationSpec = infiniteRepeatable(
            animation = tween(2600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer"
    )

    val backgroundGradient = when (type) {
        CyberButtonType.PRIMARY -> Brush.horizontalGradient(listOf(neonCyan, electricViolet))
        CyberButtonType.SUCCESS -> Brush.horizontalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFBFD9FF)))
        CyberButtonType.DANGER -> Brush.horizontalGradient(listOf(neonRed, Color(0xFFB00020)))
        // Passing the same color twice gives a flat fill while keeping the Brush type shared by
        // all branches.
        CyberButtonType.SECONDARY -> Brush.horizontalGradient(listOf(cyberSurfaceVariant, cyberSurfaceVariant))
    }

    val contentColor = when (type) {
        CyberButtonType.PRIMARY -> Color.White
        CyberButtonType.SUCCESS -> CyberBackground
        CyberButtonType.DANGER -> Color.White
        CyberButtonType.SECONDARY -> neonCyan
    }

    Box(
        modifier = modifier
            .scale(scale)
            .then(
                if (enabled && glowColor != Color.Transparent) {
                    // The shadow comes before clip so the glow is drawn outside the clipped shape
                    // rather than cut off by it.
                    Modifier.shadow(
                        elevation = 10.dp,
                        shape = cyberShape,
                        ambientColor = glowColor,
                        spotColor = glowColor
                    )
                } else Modifier
            )
            .clip(cyberShape)
            .defaultMinSize(minHeight = 50.dp)
            .background(
                brush = if (!enabled) Brush.horizontalGradient(listOf(Color.DarkGray, Color.Gray)) else backgroundGradient
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled && !loading,
                onClick = {
                    // Haptic feedback on click
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onClick()
                }
            )
            .then(
                if (type == CyberButtonType.SECONDARY) {
                    // SECONDARY gets only this outline and no shimmer, because the two are
                    // alternatives in the same then call.
                    Modifier.border(1.dp, neonCyan.copy(alpha = 0.55f), cyberShape)
                } else {
                    // Shimmer sweep across the button
                    Modifier.drawWithContent {
                        // The content is drawn first so the shimmer band paints over the icon and
                        // text. Padding is applied later in the chain, so size here is the full
                        // button size.
                        drawContent()
                        if (enabled && !loading) {
                            // Example: at width 200 px and offset 0.5, the center is 100 and the
                            // band spans 50 to 150. At -0.6 it spans -170 to -70, fully off the
                            // left edge. Outside startX and endX the gradient clamps to its
                            // transparent end colors, so only the band is visible.
                            val currentOffset = size.width * shimmerOffset
                            drawRect(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.White.copy(alpha = 0.28f),
                                        Color.Transparent
                                    ),
                                    startX = currentOffset - size.width * 0.25f,
                                    endX = currentOffset + size.width * 0.25f
                                )
                            )
                        }
                    }
                }
            )
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .testTag(testTag),
        contentAlignment = Alignment.Center
    ) {
        // While loading, a 22 dp spinner tinted with the content color replaces both the icon and
        // the label.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = contentColor,
                strokeWidth = 2.dp
            )
        } else {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 8 dp gap is added only when there is an icon, so a text-only button stays
                // centered without extra space.
                if (icon != null) {
                    icon()
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text = text,
                    color = contentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 1.sp
                )
            }
        }
    }
}
