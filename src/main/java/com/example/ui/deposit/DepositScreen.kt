/*
 * Renders the add-money screen from the view model's uiState: a balance card, an amount field with
 * quick-pick chips, a pay button, an optional help video, error text and up to ten history rows.
 * Pressing pay calls startCheckout, and once the state carries showCheckout with a non-null
 * checkout, OiPayCheckoutDialog opens that URL in a full-screen WebView. Every http(s) navigation
 * inside it passes through handleUrl, which turns the first return-URL or success-looking URL into
 * a call to checkoutCancelled or verify. A non-null result in state then shows an alert that calls
 * dismissResult when closed.
 */
package com.example.ui.deposit

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.network.OiPayApi
import com.example.ui.components.CyberButton
import com.example.ui.components.CyberButtonType
import com.example.ui.components.GlassCard
import com.example.ui.components.StatusBadge
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.CyberBackground
import com.example.ui.theme.CyberBorder
import com.example.ui.theme.CyberSurfaceVariant
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonOrange
import com.example.ui.theme.NeonRed
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.utils.CustomTabHelper

@Composable
fun DepositScreen(
    viewModel: DepositViewModel,
    initialAmount: Int,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Collected state drives every part of the screen and both dialogs, so each new uiState value
    // recomposes them.
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed amount across configuration changes; initialAmount only
    // seeds it, and 0 or a negative value leaves the field empty.
    var amountInput by rememberSaveable { mutableStateOf(if (initialAmount > 0) initialAmount.toString() else "") }
    var trxInput by rememberSaveable { mutableStateOf("") }

    // Clear the transaction input after a successful verification result.
    LaunchedEffect(uiState.result) {
        if (uiState.result?.first == true) trxInput = ""
    }

    Scaffold(
        topBar = { WizzTopAppBar("ADD MONEY", showBack = true, onBack = onBack) },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            // Balance card
            GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = NeonGreen.copy(alpha = 0.5f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.AccountBalanceWallet, contentDescription = null, tint = NeonGreen)
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("YOUR BALANCE", color = TextSecondary, fontSize = 11.sp, letterSpacing = 1.sp)
                        // A missing profile shows a balance of zero instead of hiding the card.
                        val bal = uiState.profile?.balance ?: 0.0
                        // toInt() truncates rather than rounds, so a balance of 99.9 is shown as
                        // ৳99.
                        Text(
                            "৳${bal.toInt()}",
                            color = TextPrimary,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.ExtraBold,
                            modifier = Modifier.testTag("deposit_balance"),
                        )
                    }
                    // The badge reads AUTO in green when OiPayApi.isApiConfigured accepts the
                    // current config, otherwise MANUAL in orange.
                    val configured = OiPayApi.isApiConfigured(uiState.config)
                    StatusBadge(if (configured) "AUTO" else "MANUAL", color = if (configured) NeonGreen else NeonOrange)
                }
            }
            Spacer(Modifier.height(16.dp))

            // Amount card
            GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = CyberBorder) {
                Column {
                    Text(
                        "ADD MONEY VIA OI PAY",
                        color = NeonCyan,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "bKash / Nagad / Rocket - pay and your balance is added automatically.",
                        color = TextSecondary,
                        fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(12.dp))

                    // The change handler keeps only digits and at most six of them, so pasting
                    // "1,250.50" becomes "125050" and the largest enterable amount is 999999.
                    OutlinedTextField(
                        value = amountInput,
                        onValueChange = { value ->
                            amountInput = value.filter { it.isDigit() }.take(6)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("deposit_amount_field"),
                        label = { Text("Amount (৳)") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        colors = fieldColors(),
                    )

                    Spacer(Modifier.height(10.dp))

                    // Quick amount chips
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A chip counts as selected only when the field text equals its number
                        // exactly, so "050" selects no chip. Tapping a chip replaces the whole
                        // field.
                        listOf(50, 100, 200, 500).forEach { amt ->
                            AmountChip(
                                "৳$amt",
                                selected = amountInput == amt.toString(),
                                modifier = Modifier.weight(1f),
                                onClick = { amountInput = amt.toString() },
                            )
                        }
                    }

                    Spacer(Modifier.height(14.dp))

                    CyberButton(
                        "PAY WITH OI PAY",
                        onClick = { viewModel.startCheckout(amountInput.toDoubleOrNull() ?: 0.0) },
                        modifier = Modifier.fillMaxWidth(),
                        loading = uiState.isCreating,
                        icon = { Icon(Icons.Default.Lock, contentDescription = null) },
                        testTag = "oipay_checkout_button",
                    )

                    // The help button appears only when the configured video URL is not blank, and
                    // it opens through CustomTabHelper, not the in-app WebView.
                    if (uiState.config.helpVideoUrl.isNotBlank()) {
                        Spacer(Modifier.height(10.dp))
                        CyberButton(
                            "টাকা কিভাবে এড করবে? (ভিডিও)",
                            onClick = { CustomTabHelper.openUrl(context, uiState.config.helpVideoUrl) },
                            modifier = Modifier.fillMaxWidth(),
                            type = CyberButtonType.SECONDARY,
                            icon = { Icon(Icons.Default.PlayArrow, contentDescription = null) },
                            testTag = "help_video_button",
                        )
                    }
                }
            }

            if (uiState.error != null) {
                Spacer(Modifier.height(10.dp))
                // The elvis fallback only satisfies the nullable type; this branch runs only when
                // error is non-null.
                Text(uiState.error ?: "", color = NeonRed, fontSize = 12.sp)
            }

            Spacer(Modifier.height(16.dp))

            // History
            if (uiState.payments.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                Text(
                    "DEPOSIT HISTORY",
                    color = TextSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.height(8.dp))
                // Only the first ten payments are shown, in the order the state lists them.
                uiState.payments.take(10).forEach { p ->
                    GlassCard(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), borderColor = CyberBorder) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                // Amounts are truncated with toInt(), the same as the balance
                                // card.
                                Text("৳${p.amount.toInt()}", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                // A blank transaction reference falls back to the payment id, so
                                // each row shows some identifier.
                                Text(
                                    p.transactionRef.ifBlank { p.paymentId },
                                    color = TextMuted,
                                    fontSize = 11.sp,
                                )
                            }
                            // Only the exact lowercase strings "success" and "pending" map to
                            // ADDED and REVIEW. Any other status, for example "failed", is shown
                            // upper-cased as FAILED in red.
                            val (label, c) = when (p.status) {
                                "success" -> "ADDED" to NeonGreen
                                "pending" -> "REVIEW" to NeonOrange
                                else -> p.status.uppercase() to NeonRed
                            }
                            StatusBadge(label, color = c)
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // OI PAY hosted checkout — opens full-bleed directly inside the app via WebView.
    val checkout = uiState.checkout
    // Both conditions are required: with showCheckout true but checkout still null, no dialog is
    // shown.
    if (uiState.showCheckout && checkout != null) {
        // The dialog never changes state itself. It reports a transaction id, a cancel or a close
        // to the view model, which decides when showCheckout ends.
        OiPayCheckoutDialog(
            url = checkout.url,
            onTransaction = { trxId -> viewModel.verify(trxId) },
            onCancel = { viewModel.checkoutCancelled() },
            onClose = { viewModel.closeCheckout() },
        )
    }

    // The result is a pair of a success flag and a message. The flag picks the title, and a false
    // flag reads as a payment under review.
    val res = uiState.result
    if (res != null) {
        val (ok, msg) = res
        // Tapping outside and pressing OK both call dismissResult, so clearing the result in state
        // is what removes the alert.
        AlertDialog(
            onDismissRequest = { viewModel.dismissResult() },
            confirmButton = { TextButton(onClick = { viewModel.dismissResult() }) { Text("OK") } },
            title = { Text(if (ok) "Success" else "Under review") },
            text = { Text(msg) },
        )
    }
}

/**
 * Shared outlined-field colours that keep the amount field's text, cursor, border and label in the
 * theme's cyan and muted tones.
 */
@Composable
private fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = TextPrimary,
    unfocusedTextColor = TextPrimary,
    cursorColor = NeonCyan,
    focusedBorderColor = NeonCyan,
    unfocusedBorderColor = CyberBorder,
    focusedLabelColor = NeonCyan,
    unfocusedLabelColor = TextSecondary,
)

/**
 * A clickable pill whose background, border and text colour all switch to cyan when selected.
 */
@Composable
private fun AmountChip(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) NeonCyan.copy(alpha = 0.2f) else CyberSurfaceVariant)
            .border(1.dp, if (selected) NeonCyan else CyberBorder, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (selected) NeonCyan else TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Full-screen OI PAY hosted checkout in a [WebView]. The return URL and
 * success pages are turned into a transaction id that is passed to [onTransaction].
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun OiPayCheckoutDialog(
    url: String,
    onTransaction: (String) -> Unit,
    onCancel: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // isLoading and progress are written from the WebView callbacks and read by the progress bar
    // above the page.
    var isLoading by remember { mutableStateOf(true) }
    var progress by remember { mutableIntStateOf(0) }
    // handled records that a checkout result was already reported. It lives only as long as this
    // dialog stays in composition, so each opening of the dialog can report once.
    val handled = remember { mutableStateOf(false) }
    // webViewRef is filled in the AndroidView factory and lets the back handler and reload button
    // reach the WebView created there.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // A local wrapper binds this dialog's callbacks and handled flag, so the WebView client only
    // passes the URL.
    fun handle(target: String): Boolean = handleUrl(onCancel, onTransaction, handled, target)

    // Clicks outside cannot close the dialog, and turning off the platform default width lets it
    // fill the screen. A system dismiss request calls onClose.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Back first walks the WebView's own history and closes the checkout only when there is no
        // earlier page.
        BackHandler {
            val wv = webViewRef.value
            if (wv != null && wv.canGoBack()) wv.goBack() else onClose()
        }
        Column(modifier = Modifier.fillMaxSize().background(CyberBackground).systemBarsPadding()) {
            // Compact header: back, title, reload
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(CyberSurfaceVariant)
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header arrow closes the checkout at once, unlike the system back, which
                // steps through page history first.
                IconButton(onClick = onClose) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White,
                        modifier = Modifier.size(22.dp),
                    )
                }
                Text(
                    text = "OI PAY Secure Checkout",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // Reload does nothing while the WebView reference is still null.
                IconButton(onClick = { webViewRef.value?.reload() }) {
                    Icon(
                        Icons.Default.Sync,
                        contentDescription = "Reload",
                        tint = Color.White,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            // The bar shows only while loading. WebView progress runs from 0 to 100 and is scaled
            // to 0..1, so 45 becomes 0.45.
            if (isLoading) {
                LinearProgressIndicator(
                    progress = { progress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = NeonGreen,
                    trackColor = CyberSurfaceVariant,
                )
            }
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // JavaScript, DOM storage and script-opened windows are switched on for
                        // the hosted checkout page. The mixed-content mode sets how http resources
                        // on https pages are handled.
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            javaScriptCanOpenWindowsAutomatically = true
                            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                        }
                        webChromeClient = object : WebChromeClient() {
                            // Reaching 100 also hides the bar, even if onPageFinished has not
                            // fired yet.
                            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                progress = newProgress
                                isLoading = newProgress < 100
                            }
                        }
                        webViewClient = object : WebViewClient() {
                            // Both page callbacks toggle only the loading flag. Result detection
                            // happens in shouldOverrideUrlLoading.
                            override fun onPageStarted(view: WebView?, startedUrl: String?, favicon: Bitmap?) {
                                isLoading = true
                            }
                            override fun onPageFinished(view: WebView?, finishedUrl: String?) {
                                isLoading = false
                            }
                            // Returning true stops the WebView from loading the URL itself, and
                            // returning false lets it navigate normally.
                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                // A request without a URL is left to the WebView.
                                val target = request?.url?.toString() ?: return false
                                // Web URLs go through handleUrl, which consumes the return URL and
                                // success-looking pages and lets the rest load.
                                if (target.startsWith("http://") || target.startsWith("https://")) {
                                    return handle(target)
                                }
                                // Non-web schemes (wallet apps) are handed to the system.
                                try {
                                    // FLAG_ACTIVITY_NEW_TASK allows startActivity to work even
                                    // when the composition's context is not an Activity. If no
                                    // installed app handles the scheme, the exception is swallowed
                                    // and nothing happens.
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)).apply {
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    })
                                } catch (_: ActivityNotFoundException) {
                                }
                                // Non-web schemes are always consumed, so the WebView never tries
                                // to render them itself.
                                return true
                            }
                        }
                        // The reference is stored after loadUrl, so the back handler and reload
                        // button can reach the WebView only once the factory has run. onRelease
                        // stops and destroys it when it leaves composition.
                        loadUrl(url)
                        webViewRef.value = this
                    }
                },
                modifier = Modifier.weight(1f).fillMaxWidth(),
                onRelease = { wv ->
                    wv.stopLoading()
                    wv.destroy()
                },
            )
        }
    }
}

/**
 * Returns true when the URL was consumed as a checkout result (only the first one counts). The
 * checkout dialog and [OiPayWebViewClient] both decide by this rule.
 */
internal fun handleUrl(
    onCancel: () -> Unit,
    onTransaction: (String) -> Unit,
    handled: MutableState<Boolean>,
    target: String,
): Boolean {
    // Once a result has been reported, every later URL is consumed and nothing is reported again,
    // so the page cannot move on to a second checkout result.
    if (handled.value) return true
    // The return URL is matched by prefix, so query parameters appended to it still match.
    if (target.startsWith(OiPayApi.RETURN_URL)) {
        handled.value = true
        val uri = Uri.parse(target)
        // cancel=1 on the return URL counts as a user cancel, and no transaction is reported.
        if (uri.getQueryParameter("cancel") == "1") {
            onCancel()
        } else {
            // The id falls back in order: whatever OiPayApi.extractTransactionId finds, then the
            // ref query parameter with a prefix (ref=abc gives "REF_abc"), then "OIPAY_" plus the
            // current epoch milliseconds. So onTransaction always receives a non-empty id.
            val trxId = OiPayApi.extractTransactionId(target)
                ?: uri.getQueryParameter("ref")?.let { "REF_$it" }
                ?: "OIPAY_${System.currentTimeMillis()}"
            onTransaction(trxId)
        }
        return true
    }
    // Lower-casing makes the keyword check case-insensitive, so a URL containing "Completed"
    // matches "complete".
    val low = target.lowercase()
    val trx = OiPayApi.extractTransactionId(target)
    // Outside the return URL, both an extractable transaction id and one of the keywords success,
    // complete or paid are needed. An id alone or a keyword alone lets the page load.
    if (trx != null && (low.contains("success") || low.contains("complete") || low.contains("paid"))) {
        handled.value = true
        onTransaction(trx)
        return true
    }
    // False tells the caller to let the WebView load the URL normally.
    return false
}
