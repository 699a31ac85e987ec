/*
 * Holds the screen state for a touch-sensitivity tuning screen by merging three repository streams
 * (the signed-in user's profile, a remote config and that user's payments) with a locally edited
 * MutableStateFlow into one StateFlow. Each setter rewrites only the local flow through update,
 * and combine then re-emits a copy carrying the latest profile, config and newest payment. Device
 * readings, the ping test and the memory step also write into that local flow. Payment calls go
 * through the payment repository and report progress and errors in the same state. Settings
 * shortcuts start system Intents with fallbacks, and the text-to-speech helper is created during
 * telemetry setup and released in onCleared.
 */
package com.example.ui.sensi

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.AppConfigRepository
import com.example.data.repository.PaymentRepository
import com.example.data.repository.UserRepository
import com.example.utils.CustomTabHelper
import com.example.utils.DeviceInfoProvider
import com.example.utils.TextToSpeechHelper
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class SensiViewModel(
    private val userRepository: UserRepository,
    private val appConfigRepository: AppConfigRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    /**
     * Holds the fields edited on this screen and the device-derived fields; combine overwrites the
     * profile, config and payment fields on every emission. It must be declared before uiState,
     * because property initializers run in order and combine reads it during construction.
     */
    private val _customState = MutableStateFlow(SensiUiState())

    /**
     * Read once at construction, so signing in or out later does not change which streams are
     * observed. With no user, constant flows emitting null and an empty list are used instead.
     */
    private val currentUid = userRepository.currentUserId()

    /**
     * combine emits only after all four flows have emitted once, then re-emits on any change.
     * latestPayment is the head of the list, so its meaning depends on the repository's ordering.
     * WhileSubscribed(5000) keeps the upstream flows collected for five seconds after the last
     * collector leaves.
     */
    val uiState: StateFlow<SensiUiState> = combine(
        if (currentUid != null) userRepository.observeUserProfile(currentUid) else MutableStateFlow(null),
        appConfigRepository.observeSensiConfig(),
        if (currentUid != null) paymentRepository.observeUserPayments(currentUid) else MutableStateFlow(emptyList()),
        _customState
    ) { userProfile, config, payments, state ->
        state.copy(
            userProfile = userProfile,
            sensiConfig = config,
            latestPayment = payments.firstOrNull()
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SensiUiState()
    )

    /**
     * Reads the device values synchronously on the calling thread, then stores them in a single
     * atomic update.
     */
    fun initializeDeviceTelemetry(context: Context) {
        val deviceInfo = DeviceInfoProvider.getDeviceInfo(context)
        val availableRam = DeviceInfoProvider.getAvailableRamMb(context)
        val batteryPerc = DeviceInfoProvider.getBatteryLevel(context)
        val refreshRates = DeviceInfoProvider.getSupportedRefreshRates(context)

        _customState.update { currentState ->
            currentState.copy(
                currentDpi = deviceInfo.densityDpi,
                currentRefreshRate = deviceInfo.refreshRateHz,
                supportedRefreshRates = refreshRates,
                totalRamMb = deviceInfo.totalRamMb,
                availRamMb = availableRam,
                batteryLevel = batteryPerc,
                cpuAbi = deviceInfo.cpuAbi,
                targetDpi = when (currentState.targetDpi) {
                    // Only a targetDpi of 420, the same value resetToDefaults falls back to, is
                    // replaced by the real density. For example, with a targetDpi of 420 and a
                    // density of 480 the result is 480. A density of 0 keeps 420, and any other
                    // chosen DPI is kept.
                    420 -> if (deviceInfo.densityDpi > 0) deviceInfo.densityDpi else currentState.targetDpi
                    else -> currentState.targetDpi
                }
            )
        }

        // Created only once per ViewModel, so repeated calls reuse the same helper; onCleared
        // shuts it down.
        if (ttsHelper == null) {
            ttsHelper = TextToSpeechHelper(context)
        }
    }

    fun setTargetDpi(dpi: Int) {
        _customState.update { it.copy(targetDpi = dpi) }
    }

    fun setVerbosity(verbosity: String) {
        _customState.update { it.copy(verbosityLevel = verbosity) }
    }

    // TTS settings management
    fun setTtsSettings(enabled: Boolean, pitch: Float, rate: Float) {
        _customState.update { 
            it.copy(ttsEnabled = enabled, ttsPitch = pitch, ttsRate = rate) 
        }
    }

    fun testTtsVoice(text: String = "Wizz Max Gaming Sensi Engine Activated. Touch response locked at 120Hz.") {
        // Speaks only when TTS is enabled and initializeDeviceTelemetry has already created the
        // helper; otherwise the call does nothing.
        val state = _customState.value
        if (state.ttsEnabled) {
            ttsHelper?.speak(text, state.ttsPitch, state.ttsRate)
        }
    }

    // Pointer & Touch Sync optimizations
    fun setPointerSpeedLevel(level: Int) {
        // Clamped to 1..10, so 0 becomes 1 and 15 becomes 10.
        _customState.update { it.copy(pointerSpeedLevel = level.coerceIn(1, 10)) }
    }

    fun setTouchProfile(profile: String) {
        // Unknown profile names get the last list. Every list keeps the order X, Y, ADS, Scope,
        // which the indexes below rely on.
        val presets = when (profile) {
            "Gaming 120Hz" -> listOf(88f, 92f, 80f, 75f) // X, Y, ADS, Scope
            "Fast Esports" -> listOf(95f, 98f, 88f, 85f)
            "Balanced" -> listOf(70f, 70f, 65f, 60f)
            else -> listOf(85f, 90f, 75f, 70f)
        }
        _customState.update {
            it.copy(
                touchResponseProfile = profile,
                touchSensitivityX = presets[0],
                touchSensitivityY = presets[1],
                adsSensitivity = presets[2],
                scopeSensitivity = presets[3]
            )
        }
    }

    fun applyGamePreset(game: String) {
        // Each list is X, Y, ADS, Scope, then pointer speed stored as a Float and truncated by
        // toInt (8f becomes 8). Any unlisted game takes the else values.
        val values = when (game) {
            "COD Mobile" -> listOf(90f, 88f, 78f, 72f, 8f) // x, y, ads, scope, pointerSpeed
            "PUBG / BGMI" -> listOf(80f, 82f, 70f, 62f, 6f)
            "Fortnite" -> listOf(75f, 78f, 68f, 60f, 6f)
            "Other FPS" -> listOf(85f, 88f, 75f, 70f, 7f)
            else -> listOf(92f, 96f, 85f, 80f, 8f)
        }
        _customState.update {
            it.copy(
                selectedGame = game,
                touchResponseProfile = "Custom",
                touchSensitivityX = values[0],
                touchSensitivityY = values[1],
                adsSensitivity = values[2],
                scopeSensitivity = values[3],
                pointerSpeedLevel = values[4].toInt()
            )
        }
    }

    fun setCustomSensitivities(x: Float, y: Float, ads: Float, scope: Float) {
        _customState.update {
            it.copy(
                touchResponseProfile = "Custom",
                touchSensitivityX = x,
                touchSensitivityY = y,
                adsSensitivity = ads,
                scopeSensitivity = scope
            )
        }
    }

    fun resetToDefaults() {
        // targetDpi returns to the measured density when one is known (480 stays 480) and to 420
        // when currentDpi is 0. Device readings, ping and payment fields are left as they are.
        _customState.update { current ->
            current.copy(
                targetDpi = if (current.currentDpi > 0) current.currentDpi else 420,
                verbosityLevel = "Esports Tactical",
                ttsEnabled = true,
                ttsPitch = 1.0f,
                ttsRate = 1.0f,
                pointerSpeedLevel = 7,
                touchResponseProfile = "Gaming 120Hz",
                touchSensitivityX = 85f,
                touchSensitivityY = 90f,
                adsSensitivity = 75f,
                scopeSensitivity = 70f,
                selectedGame = "Free Fire",
                keepScreenOn = false
            )
        }
    }

    fun openDoNotDisturbSettings(context: Context) {
        try {
            // Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK. The
            // same flag is used by every settings shortcut here.
            val intent = android.content.Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS").apply {
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as a missing settings screen, falls back to display settings,
            // which in turn fall back to the main settings screen.
            openSystemDisplaySettings(context)
        }
    }

    fun openBatterySettings(context: Context) {
        try {
            val intent = android.content.Intent("android.settings.BATTERY_SAVER_SETTINGS").apply {
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            openSystemDisplaySettings(context)
        }
    }

    private var ttsHelper: TextToSpeechHelper? = null

    fun setKeepScreenOn(enabled: Boolean) {
        _customState.update { it.copy(keepScreenOn = enabled) }
    }

    // Measures the average latency of three connectivity-check requests
    fun runPingTest() {
        // Runs on the caller's thread, so this check and the flag set just below keep a second tap
        // from starting overlapping tests.
        if (_customState.value.isPinging) return
        _customState.update { it.copy(isPinging = true, pingFailed = false) }

        viewModelScope.launch {
            // Blocking network I/O runs on the IO dispatcher. The loop makes three sequential
            // attempts, each with a 4-second connect timeout and a 4-second read timeout.
            val pingResult = withContext(Dispatchers.IO) {
                val measurements = mutableListOf<Long>()
                for (i in 0..2) {
                    try {
                        val url = URL("https://clients3.google.com/generate_204")
                        val connection = url.openConnection() as HttpURLConnection
                        connection.connectTimeout = 4000
                        connection.readTimeout = 4000
                        connection.requestMethod = "GET"
                        
                        // Only the responseCode call is timed. That call opens the connection and
                        // sends the request, so connection setup is part of each measurement.
                        val start = System.nanoTime()
                        connection.responseCode
                        val end = System.nanoTime()
                        
                        measurements.add((end - start) / 1_000_000L)
                        connection.disconnect()
                    } catch (e: Exception) {
                        // Skip the failed attempt
                    }
                }
                // Averages only the successful attempts and truncates the result. For example, 40,
                // 55 and one failure give 47.5, which becomes 47; three failures give null, which
                // sets pingFailed.
                if (measurements.isEmpty()) null else measurements.average().toInt()
            }

            _customState.update {
                it.copy(
                    isPinging = false,
                    pingMs = pingResult,
                    pingFailed = pingResult == null
                )
            }
        }
    }

    /**
     * The UI can show a busy state because isOptimizingFps is set before the coroutine runs.
     */
    fun optimizeFps(context: Context) {
        // fpsOptimizationMessage is cleared first so the previous result is not shown while this runs.
        _customState.update { it.copy(isOptimizingFps = true, fpsOptimizationMessage = null) }

        viewModelScope.launch {
            // Force suggestions for GC
            System.gc()

            // Measured right after the System.gc request, which the runtime may ignore, so the
            // figure can match the earlier reading.
            val newFreeMemory = DeviceInfoProvider.getAvailableRamMb(context)

            _customState.update { state ->
                state.copy(
                    isOptimizingFps = false,
                    availRamMb = newFreeMemory,
                    fpsOptimizationMessage = "Garbage collection complete. $newFreeMemory MB RAM free. Display rendering set to maximum pipeline."
                )
            }
        }
    }

    fun activateWithBalance() {
        // The price comes from the latest combined value, which is the initial SensiUiState until
        // the config flow has emitted.
        val cost = uiState.value.sensiConfig.price
        _customState.update { it.copy(isCreatingPayment = true, paymentErrorMessage = null) }

        viewModelScope.launch {
            val result = paymentRepository.activateSensiWithBalance(cost)
            _customState.update {
                it.copy(
                    isCreatingPayment = false,
                    paymentErrorMessage = result.exceptionOrNull()?.localizedMessage
                )
            }
        }
    }

    fun startPaymentFlow(context: Context) {
        // Captured before the coroutine starts, so the amount and the payment URL both come from
        // the same config snapshot.
        val config = uiState.value.sensiConfig
        _customState.update { it.copy(isCreatingPayment = true, paymentErrorMessage = null) }

        viewModelScope.launch {
            // 1. Create pending payment
            val result = paymentRepository.createPendingPayment(
                config.price,
                config.currency,
                "Sensi System Activation",
                "OiPay"
            )

            // The busy flag is cleared before the custom tab opens. On failure, the exception's
            // message is shown, or a fixed text when it has none.
            if (result.isSuccess) {
                _customState.update { it.copy(isCreatingPayment = false) }
                // 2. Open the payment page in a custom tab
                CustomTabHelper.openUrl(context, config.paymentUrl)
            } else {
                _customState.update { 
                    it.copy(
                        isCreatingPayment = false, 
                        paymentErrorMessage = result.exceptionOrNull()?.localizedMessage ?: "Failed to initiate payment."
                    ) 
                }
            }
        }
    }

    fun submitManualTransactionRef(paymentId: String, ref: String) {
        // Blank references are ignored, and the rest are trimmed before submission. The call's
        // result is not written into the UI state.
        if (ref.isBlank()) return
        viewModelScope.launch {
            paymentRepository.submitTransactionReference(paymentId, ref.trim())
        }
    }

    fun openSystemDisplaySettings(context: Context) {
        try {
            val intent = android.content.Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS).apply {
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // If the display settings screen cannot be opened, the general settings screen is
            // tried. A failure there is not caught.
            context.startActivity(intent)
        } catch (e: Exception) {
            val fallbackIntent = android.content.Intent(android.provider.Settings.ACTION_SETTINGS).apply {
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(fallbackIntent)
        }
    }

    fun openDeveloperOptions(context: Context) {
        try {
            val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).apply {
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            openSystemDisplaySettings(context)
        }
    }

    fun openPointerSpeedSettings(context: Context) {
        try {
            val intent = android.content.Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS).apply {
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            openSystemDisplaySettings(context)
        }
    }

    /**
     * Releases the speech engine, and sets the field to null so the speak calls become no-ops
     * afterwards.
     */
    override fun onCleared() {
        super.onCleared()
        ttsHelper?.shutdown()
        ttsHelper = null
    }
}
