package com.example.ui.device

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.GlassCard
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.utils.DeviceInfoProvider

/** This device's readings from DeviceInfoProvider, taken when the screen opens. */
@Composable
fun DeviceInformationScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val rows = remember {
        val info = DeviceInfoProvider.getDeviceInfo(context)
        listOf(
            "Manufacturer" to info.manufacturer,
            "Brand" to info.brand,
            "Model" to info.model,
            "Device" to info.device,
            "Android" to "${info.androidVersion} (SDK ${info.sdkInt})",
            "Build ID" to info.buildId,
            "CPU ABI" to info.cpuAbi,
            "Screen" to "${info.screenResolution} @ ${info.densityDpi} dpi",
            "Refresh rate" to "${info.refreshRateHz} Hz",
            "Supported rates" to DeviceInfoProvider.getSupportedRefreshRates(context).joinToString { "$it Hz" },
            "Total RAM" to "${info.totalRamMb} MB",
            "Available RAM" to "${DeviceInfoProvider.getAvailableRamMb(context)} MB",
            "Battery" to "${DeviceInfoProvider.getBatteryLevel(context)}%",
            "App version" to info.appVersion
        )
    }
    Scaffold(
        topBar = { WizzTopAppBar("DEVICE INFORMATION", showBack = true, onBack = onBack) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Column {
                    rows.forEach { (label, value) ->
                        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                            Text(label, color = TextSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                            Text(value, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}
