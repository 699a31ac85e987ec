package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Dark palette: light text and neon accents on a near-black background.
val CyberBackground = Color(0xFF070B14)
val CyberSurfaceVariant = Color(0xFF141B2D)
val CyberBorder = Color(0xFF2A3552)
val NeonCyan = Color(0xFF00E5FF)
val NeonGreen = Color(0xFF39FF88)
val NeonOrange = Color(0xFFFF9F1C)
val NeonRed = Color(0xFFFF3B5C)
val ElectricViolet = Color(0xFF8B5CF6)
val GoldYellow = Color(0xFFFFD54F)
val TextPrimary = Color(0xFFF1F5FF)
val TextSecondary = Color(0xFFB3BDD3)
val TextMuted = Color(0xFF7C879F)
