/*
 * Gathers hardware, OS and live resource figures from Build constants, the resources' display
 * metrics and the activity, battery and display system services. getDeviceInfo builds one
 * DeviceInfo snapshot per call, and the single-value getters read the same services again at call
 * time. Memory and display lookups go through the private memoryInfo and display helpers, so
 * getDeviceInfo and the other getters query them the same way. Where no default display is found,
 * the refresh-rate values fall back to 60 Hz.
 */
package com.example.utils

import android.app.ActivityManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.BatteryManager
import android.os.Build
import android.view.Display
import com.example.data.model.DeviceInfo

object DeviceInfoProvider {
    /**
     * Byte counts are divided by this with integer division, so remainders are dropped:
     * 1_610_612_736 bytes gives 1536 MB, and 1_048_575 bytes gives 0.
     */
    private const val BYTES_PER_MB = 1024L * 1024L

    /**
     * Resolution is width by height in pixels, such as "1080x2400". cpuAbi is the first supported
     * ABI, or an empty string when the list is empty.
     */
    fun getDeviceInfo(context: Context): DeviceInfo {
        val metrics = context.resources.displayMetrics
        return DeviceInfo(
            manufacturer = Build.MANUFACTURER,
            brand = Build.BRAND,
            model = Build.MODEL,
            device = Build.DEVICE,
            androidVersion = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT,
            buildId = Build.ID,
            cpuAbi = Build.SUPPORTED_ABIS.firstOrNull().orEmpty(),
            screenResolution = "${metrics.widthPixels}x${metrics.heightPixels}",
            densityDpi = metrics.densityDpi,
            refreshRateHz = display(context)?.refreshRate ?: 60f,
            totalRamMb = memoryInfo(context).totalMem / BYTES_PER_MB
        )
    }

    /**
     * availMem is the free memory at the moment of the call, so repeated calls can differ.
     */
    fun getAvailableRamMb(context: Context): Long = memoryInfo(context).availMem / BYTES_PER_MB

    /**
     * The capacity property is the charge level as a percentage.
     */
    fun getBatteryLevel(context: Context): Int =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    /**
     * Several display modes can share one rate at different resolutions, so rates are made
     * distinct and sorted: [120, 60, 60] gives [60, 120].
     */
    fun getSupportedRefreshRates(context: Context): List<Float> =
        display(context)?.supportedModes?.map { it.refreshRate }?.distinct()?.sorted() ?: listOf(60f)

    /**
     * getMemoryInfo fills the passed object in place, and also returns that same filled object.
     */
    private fun memoryInfo(context: Context) = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    /**
     * A null display leads the callers to their 60 Hz fallbacks.
     */
    private fun display(context: Context): Display? =
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
}
