/*
 * Bundles device hardware and build details with the app version and turns them into a map of
 * thirteen keys.
 */
package com.example.data.model

data class DeviceInfo(
    val manufacturer: String = "",
    val brand: String = "",
    val model: String = "",
    val device: String = "",
    val androidVersion: String = "",
    val sdkInt: Int = 0,
    val buildId: String = "",
    val cpuAbi: String = "",
    val screenResolution: String = "",
    val densityDpi: Int = 0,
    val refreshRateHz: Float = 0f,
    val totalRamMb: Long = 0L,
    val appVersion: String = "1.0.0"
) {
    fun toMap(): Map<String, Any> {
        // All fields are non-null, so every key is always present with no filtering; numbers keep
        // their Int, Float and Long types and unset ones remain 0.
        return mapOf(
            "manufacturer" to manufacturer,
            "brand" to brand,
            "model" to model,
            "device" to device,
            "androidVersion" to androidVersion,
            "sdkInt" to sdkInt,
            "buildId" to buildId,
            "cpuAbi" to cpuAbi,
            "screenResolution" to screenResolution,
            "densityDpi" to densityDpi,
            "refreshRateHz" to refreshRateHz,
            "totalRamMb" to totalRamMb,
            "appVersion" to appVersion
        )
    }
}
