/*
 * Renders an admin form of four cards, each editing one slice of the view model's state: the Sensi
 * and OiPay settings, the website links, maintenance mode with the announcement, and the support
 * contacts. State flows from viewModel.uiState into per-field local edit buffers. Typing and
 * switch toggles change only those buffers. A card's save button copies the current slice from
 * uiState, overwrites it with that card's buffers (parsed or trimmed), and passes the result to
 * the matching update call. Each button sends only its own slice, so unsaved edits in the other
 * cards stay in their buffers. ConfigInputField gives every text input the same single-line
 * outlined look.
 */
package com.example.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.CyberBorder
import com.example.ui.theme.GoldYellow
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/** An amount as edit text, without trailing zeros: 100.0 gives "100", 149.99 gives "149.99". */
private fun Double.toInputText(): String = toBigDecimal().stripTrailingZeros().toPlainString()

/**
 * Apart from the local edit buffers this screen holds no state; viewModel supplies the values and
 * receives the saves, and onBack is only handed to the top bar's back action.
 */
@Composable
fun AdminConfigScreen(viewModel: AdminViewModel, onBack: () -> Unit) {
    // Every new emission recomposes the screen, which is when the remember keys below are compared
    // against the stored values and stale buffers are reset.
    val uiState by viewModel.uiState.collectAsState()
    
    // The stored Sensi values are read once per composition and are used only to seed and key the
    // buffers below; the save handler reads uiState again instead of reusing this local.
    val sCfg = uiState.sensiConfig
    // Each field keeps its own edit buffer, keyed on the stored value it was seeded from. While
    // that stored value is unchanged, typing survives recomposition. When the view model emits a
    // different value for that key, for example after a save, the buffer is reset to it and
    // unsaved typing in that field is lost. Buffers keyed on unchanged values keep their edits.
    // The price is shown without trailing zeros, so 100.0 appears as "100" and 149.99 as "149.99".
    var sPrice by remember(sCfg.price) { mutableStateOf(sCfg.price.toInputText()) }
    // Text values are used as seeds unchanged; trimming happens only on save, so stray spaces stay
    // visible in the field until it is saved.
    var sUrl by remember(sCfg.paymentUrl) { mutableStateOf(sCfg.paymentUrl) }
    // The duration buffer holds the Int as text, so 30 is shown as "30" and parsed back only on
    // save.
    var sDuration by remember(sCfg.activationDurationDays) { mutableStateOf(sCfg.activationDurationDays.toString()) }
    var sHelpUrl by remember(sCfg.helpVideoUrl) { mutableStateOf(sCfg.helpVideoUrl) }
    // The three OiPay key buffers are seeded and reset like the other text fields, each
    // independently of the others.
    var oiApiKey by remember(sCfg.oipayApiKey) { mutableStateOf(sCfg.oipayApiKey) }
    var oiSecretKey by remember(sCfg.oipaySecretKey) { mutableStateOf(sCfg.oipaySecretKey) }
    var oiBrandKey by remember(sCfg.oipayBrandKey) { mutableStateOf(sCfg.oipayBrandKey) }
    // Deposits are shown the same way, so 25000.0 appears as "25000".
    var sMinDeposit by remember(sCfg.minDeposit) { mutableStateOf(sCfg.minDeposit.toInputText()) }
    // A reset depends on the stored value actually changing. If "abc" is typed for the price and
    // saved, the handler falls back to 100.0; when 100.0 was already stored, the key stays the
    // same and the field keeps showing "abc".
    var sMaxDeposit by remember(sCfg.maxDeposit) { mutableStateOf(sCfg.maxDeposit.toInputText()) }
    // Switch buffers are keyed the same way, so a different stored flag from the view model
    // overrides an unsaved toggle.
    var sEnabled by remember(sCfg.enabled) { mutableStateOf(sCfg.enabled) }

    // The websites, general and support slices below follow the same seed-and-key pattern, each
    // keyed on its own stored field.
    val wCfg = uiState.websitesConfig
    var wTopup by remember(wCfg.topupUrl) { mutableStateOf(wCfg.topupUrl) }
    var wGadget by remember(wCfg.gadgetUrl) { mutableStateOf(wCfg.gadgetUrl) }

    val gCfg = uiState.generalConfig
    var gMaintenance by remember(gCfg.maintenanceMode) { mutableStateOf(gCfg.maintenanceMode) }
    var gAnnouncement by remember(gCfg.announcement) { mutableStateOf(gCfg.announcement) }

    val scCfg = uiState.supportConfig
    var scWhatsapp by remember(scCfg.whatsapp) { mutableStateOf(scCfg.whatsapp) }
    var scTelegram by remember(scCfg.telegram) { mutableStateOf(scCfg.telegram) }
    var scEmail by remember(scCfg.email) { mutableStateOf(scCfg.email) }

    // The transparent container lets whatever is drawn behind this screen show through. In the
    // Column below, the scaffold padding comes before verticalScroll so the scroll area starts
    // under the top bar, while the inner padding comes after it and scrolls with the content.
    Scaffold(
        topBar = {
            WizzTopAppBar(
                title = "APPLICATION CONFIG",
                showBack = true,
                onBack = onBack
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 14.dp)
        ) {
            Text(
                "SENSI SYSTEM & OIPAY GATEWAY",
                color = GoldYellow, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp
            )
            Spacer(Modifier.height(8.dp))
            
            GlassCard(Modifier.fillMaxWidth()) {
                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Enable Sensi Module", modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        // Toggling only flips sEnabled; nothing is stored until SAVE SENSI CONFIG
                        // is pressed.
                        Switch(
                            checked = sEnabled,
                            onCheckedChange = { sEnabled = it },
                            colors = SwitchDefaults.colors(checkedThumbColor = NeonCyan)
                        )
                    }
                    Spacer(Modifier.height(10.dp))

                    // The numeric fields accept any text, because ConfigInputField sets no
                    // keyboard type or input filter; the text is parsed only when saving.
                    ConfigInputField(label = "Activation Price (BDT)", value = sPrice, onValueChange = { sPrice = it })
                    Spacer(Modifier.height(10.dp))
                    
                    ConfigInputField(label = "Payment Gateway URL (OiPay)", value = sUrl, onValueChange = { sUrl = it })
                    Spacer(Modifier.height(10.dp))
                    
                    ConfigInputField(label = "Access Duration (Days)", value = sDuration, onValueChange = { sDuration = it })
                    Spacer(Modifier.height(10.dp))

                    ConfigInputField(label = "\"How to add money\" Video URL", value = sHelpUrl, onValueChange = { sHelpUrl = it })
                    Spacer(Modifier.height(10.dp))

                    ConfigInputField(label = "OI PAY API-KEY (auto add money)", value = oiApiKey, onValueChange = { oiApiKey = it })
                    Spacer(Modifier.height(10.dp))

                    ConfigInputField(label = "OI PAY SECRET-KEY", value = oiSecretKey, onValueChange = { oiSecretKey = it })
                    Spacer(Modifier.height(10.dp))

                    // A blank brand key is saved as an empty string after trimming, like any other
                    // blank text field here.
                    ConfigInputField(label = "OI PAY BRAND-KEY (blank = from payment URL)", value = oiBrandKey, onValueChange = { oiBrandKey = it })
                    Spacer(Modifier.height(10.dp))

                    ConfigInputField(label = "Min Deposit (BDT)", value = sMinDeposit, onValueChange = { sMinDeposit = it })
                    Spacer(Modifier.height(10.dp))

                    ConfigInputField(label = "Max Deposit (BDT)", value = sMaxDeposit, onValueChange = { sMaxDeposit = it })
                    Spacer(Modifier.height(14.dp))
                    
                    // The delegated uiState is read when the click happens, so fields of the
                    // stored config that this form does not edit come from the latest emission.
                    // Text that fails to parse falls back to a fixed value. For example, price
                    // "abc" gives 100.0, duration "" or "12.5" gives 30 because toIntOrNull
                    // rejects decimals, min deposit "x" gives 10.0 and max deposit "" gives
                    // 25000.0. A valid entry such as "149.99" is kept as 149.99.
                    CyberButton(
                        text = "SAVE SENSI CONFIG",
                        modifier = Modifier.fillMaxWidth(),
                        testTag = "save_sensi_config_button",
                        type = CyberButtonType.PRIMARY,
                        onClick = {
                            val nextCfg = uiState.sensiConfig.copy(
                                enabled = sEnabled,
                                price = sPrice.toDoubleOrNull() ?: 100.0,
                                paymentUrl = sUrl.trim(),
                                activationDurationDays = sDuration.toIntOrNull() ?: 30,
                                helpVideoUrl = sHelpUrl.trim(),
                                oipayApiKey = oiApiKey.trim(),
                                oipaySecretKey = oiSecretKey.trim(),
                                oipayBrandKey = oiBrandKey.trim(),
                                minDeposit = sMinDeposit.toDoubleOrNull() ?: 10.0,
                                maxDeposit = sMaxDeposit.toDoubleOrNull() ?: 25000.0
                            )
                            viewModel.updateSensiConfig(nextCfg)
                        }
                    )
                }
            }

            Spacer(Modifier.height(20.dp))
            Text(
                "ECOSYSTEM WEBSITES",
                color = NeonCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp
            )
            Spacer(Modifier.height(8.dp))
            
            GlassCard(Modifier.fillMaxWidth()) {
                Column {
                    ConfigInputField(label = "TopUp Website URL", value = wTopup, onValueChange = { wTopup = it })
                    Spacer(Modifier.height(10.dp))
                    
                    ConfigInputField(label = "Gadget Website URL", value = wGadget, onValueChange = { wGadget = it })
                    Spacer(Modifier.height(14.dp))
                    
                    // Only the two URLs are trimmed and replaced; the other fields of the stored
                    // websites config are copied from the state current at click time.
                    CyberButton(
                        text = "SAVE WEBSITES CONFIG",
                        modifier = Modifier.fillMaxWidth(),
                        testTag = "save_websites_config_button",
                        type = CyberButtonType.PRIMARY,
                        onClick = {
                            val nextWCfg = uiState.websitesConfig.copy(
                                topupUrl = wTopup.trim(),
                                gadgetUrl = wGadget.trim()
                            )
                            viewModel.updateWebsitesConfig(nextWCfg)
                        }
                    )
                }
            }

            Spacer(Modifier.height(20.dp))
            Text(
                "SYSTEM & BROADCAST",
                color = NeonGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp
            )
            Spacer(Modifier.height(8.dp))
            
            GlassCard(Modifier.fillMaxWidth()) {
                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Maintenance Mode", modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        // Like the Sensi switch, this changes only the local buffer until SAVE
                        // GENERAL CONFIG is pressed.
                        Switch(
                            checked = gMaintenance,
                            onCheckedChange = { gMaintenance = it },
                            colors = SwitchDefaults.colors(checkedThumbColor = NeonCyan)
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    
                    // The announcement uses the same single-line field as every other input, so
                    // the banner text is edited as one line.
                    ConfigInputField(label = "Global Announcement Banner", value = gAnnouncement, onValueChange = { gAnnouncement = it })
                    Spacer(Modifier.height(14.dp))
                    
                    // Trimming turns a whitespace-only announcement into an empty string before it
                    // is saved. Because the stored value then changes, the buffer resets to the
                    // trimmed text.
                    CyberButton(
                        text = "SAVE GENERAL CONFIG",
                        modifier = Modifier.fillMaxWidth(),
                        testTag = "save_general_config_button",
                        type = CyberButtonType.PRIMARY,
                        onClick = {
                            val nextGCfg = uiState.generalConfig.copy(
                                maintenanceMode = gMaintenance,
                                announcement = gAnnouncement.trim()
                            )
                            viewModel.updateGeneralConfig(nextGCfg)
                        }
                    )
                }
            }

            Spacer(Modifier.height(20.dp))
            Text(
                "SUPPORT CHANNELS",
                color = NeonCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp
            )
            Spacer(Modifier.height(8.dp))
            
            GlassCard(Modifier.fillMaxWidth()) {
                Column {
                    ConfigInputField(label = "WhatsApp Helpdesk Number", value = scWhatsapp, onValueChange = { scWhatsapp = it })
                    Spacer(Modifier.height(10.dp))
                    
                    ConfigInputField(label = "Telegram Community Link", value = scTelegram, onValueChange = { scTelegram = it })
                    Spacer(Modifier.height(10.dp))
                    
                    ConfigInputField(label = "Support Email", value = scEmail, onValueChange = { scEmail = it })
                    Spacer(Modifier.height(14.dp))
                    
                    // The support slice is saved the same way, with all three contacts trimmed and
                    // any other fields of the stored support config carried over from uiState.
                    CyberButton(
                        text = "SAVE SUPPORT CONFIG",
                        modifier = Modifier.fillMaxWidth(),
                        testTag = "save_support_config_button",
                        type = CyberButtonType.PRIMARY,
                        onClick = {
                            val nextSCfg = uiState.supportConfig.copy(
                                whatsapp = scWhatsapp.trim(),
                                telegram = scTelegram.trim(),
                                email = scEmail.trim()
                            )
                            viewModel.updateSupportConfig(nextSCfg)
                        }
                    )
                }
            }
            
            // This trailing gap keeps the last save button from sitting flush against the bottom
            // of the scroll area.
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Renders one full-width, single-line outlined field. It is fully controlled: the caller owns the
 * text and must write each change back through onValueChange, or the typed character is dropped.
 * The label's color is set on its Text, so it stays TextSecondary whether or not the field has
 * focus, while the border switches between NeonCyan when focused and CyberBorder when not.
 */
@Composable
private fun ConfigInputField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, color = TextSecondary, fontSize = 12.sp) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedBorderColor = NeonCyan,
            unfocusedBorderColor = CyberBorder
        )
    )
}
