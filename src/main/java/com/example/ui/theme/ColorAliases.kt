package com.example.ui.theme

// The lower-case spellings that some screens import; each is the colour of Color.kt.
val cyberBorder = CyberBorder
val cyberSurfaceVariant = CyberSurfaceVariant
val electricViolet = ElectricViolet
val goldYellow = GoldYellow
val neonCyan = NeonCyan
val neonGreen = NeonGreen
val neonRed = NeonRed
val textMuted = TextMuted
val textPrimary = TextPrimary
val textSecondary = TextSecondary
