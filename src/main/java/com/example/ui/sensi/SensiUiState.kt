/*
 * Holds one immutable snapshot of the sensitivity screen. It covers the user profile and
 * sensitivity config, DPI and text-to-speech settings, touch and aim sensitivities, device
 * readings such as refresh rate, RAM, battery and CPU ABI, ping and FPS-optimization progress, and
 * payment status. As a data class, it can be changed only by making a new instance, for example
 * with copy.
 */
package com.example.ui.sensi

import com.example.data.model.PaymentOrder
import com.example.data.model.SensiConfig
import com.example.data.model.UserProfile

/**
 * Every field has a default, so SensiUiState() builds a complete starting state. The nullable
 * fields pingMs, fpsOptimizationMessage, paymentErrorMessage, latestPayment and userProfile start
 * as null. supportedRefreshRates starts as a one-element list, 60, which matches
 * currentRefreshRate.
 */
data class SensiUiState(
    val userProfile: UserProfile? = null,
    val sensiConfig: SensiConfig = SensiConfig(),
    val targetDpi: Int = 420,
    val currentDpi: Int = 420,
    val verbosityLevel: String = "Esports Tactical",
    val ttsEnabled: Boolean = true,
    val ttsPitch: Float = 1.0f,
    val ttsRate: Float = 1.0f,
    val pointerSpeedLevel: Int = 7,
    val touchResponseProfile: String = "Gaming 120Hz",
    val touchSensitivityX: Float = 85f,
    val touchSensitivityY: Float = 90f,
    val adsSensitivity: Float = 75f,
    val scopeSensitivity: Float = 70f,

    val currentRefreshRate: Float = 60f,
    val supportedRefreshRates: List<Float> = listOf(60f),
    val totalRamMb: Long = 0,
    val availRamMb: Long = 0,
    val batteryLevel: Int = 100,
    val cpuAbi: String = "",
    val selectedGame: String = "Free Fire",
    val pingMs: Int? = null,
    val isPinging: Boolean = false,
    val pingFailed: Boolean = false,
    val keepScreenOn: Boolean = false,
    val isOptimizingFps: Boolean = false,
    val fpsOptimizationMessage: String? = null,

    // Payments
    val latestPayment: PaymentOrder? = null,
    val isCreatingPayment: Boolean = false,
    val paymentErrorMessage: String? = null
)
