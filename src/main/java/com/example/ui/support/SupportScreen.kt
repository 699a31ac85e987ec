/*
 * Shows a scrollable support page whose contact channels come from an AppConfigRepository flow,
 * followed by a fixed set of FAQ entries. SupportScreen collects the support settings as Compose
 * state and passes each value to a SupportChannelRow. Each row's click handler turns its value
 * into either a URL for CustomTabHelper.openUrl or a mailto intent. SupportChannelRow and FaqItem
 * hold no state and only lay out what they are given. The channel handlers read the collected
 * state at tap time, so a config that arrives after the first frame updates both the shown text
 * and the link target.
 */
package com.example.ui.support

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.R
import com.example.data.model.SupportConfig
import com.example.data.repository.AppConfigRepository
import com.example.ui.components.GlassCard
import com.example.ui.components.WizzTopAppBar
import com.example.ui.theme.CyberBorder
import com.example.ui.theme.ElectricViolet
import com.example.ui.theme.GoldYellow
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.utils.CustomTabHelper

/**
 * Takes a repository that provides observeSupportConfig and a callback that the top bar's back
 * button invokes; the screen keeps no navigation state of its own.
 */
@Composable
fun SupportScreen(
    appConfigRepository: AppConfigRepository,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Until the flow emits, the screen renders a default SupportConfig(), so every channel row
    // shows and links to that constructor's defaults; each later emission recomposes the screen
    // with the new values.
    val supportConfig by appConfigRepository.observeSupportConfig().collectAsState(initial = SupportConfig())

    // The transparent container lets whatever is drawn behind this screen show through. In the
    // Column below, the Scaffold padding comes before verticalScroll so the content starts under
    // the top bar, while the 20dp padding comes after it and so scrolls along with the content.
    Scaffold(
        topBar = {
            WizzTopAppBar(
                title = "SUPPORT & HELP",
                showBack = true,
                onBack = onBack
            )
        },
        containerColor = androidx.compose.ui.graphics.Color.Transparent
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header logo
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(CyberBorder.copy(alpha = 0.5f))
                    .border(1.dp, NeonCyan, RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center
            ) {
                // One drawable serves as data, placeholder and error image, so the logo is visible
                // while the request runs and also if it fails. The 54dp image in the 72dp box
                // leaves (72 - 54) / 2 = 9dp on each side. The box is clipped before its
                // background so the tinted fill follows the same 16dp corners as the border.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(R.drawable.ic_wizzmax_logo)
                        .crossfade(true)
                        .error(R.drawable.ic_wizzmax_logo)
                        .placeholder(R.drawable.ic_wizzmax_logo)
                        .build(),
                    contentDescription = "Wizz Max Logo",
                    modifier = Modifier.size(54.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(Modifier.height(14.dp))
            Text(
                text = "WIZZ MAX ASSISTANCE",
                color = TextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 1.5.sp
            )
            Text(
                text = "Official Customer Service & Gamer Community",
                color = NeonCyan,
                fontSize = 12.sp
            )

            Spacer(Modifier.height(24.dp))

            // Contact support channels
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Column(horizontalAlignment = Alignment.Start) {
                    // Website
                    SupportChannelRow(
                        icon = Icons.Default.Language,
                        title = "Official Website",
                        subtitle = supportConfig.supportUrl,
                        color = NeonCyan,
                        onClick = { CustomTabHelper.openUrl(context, supportConfig.supportUrl) }
                    )
                    HorizontalDivider(thickness = 0.5.dp, color = CyberBorder)
                    // WhatsApp
                    SupportChannelRow(
                        icon = Icons.Default.Phone,
                        title = "WhatsApp Helpdesk",
                        subtitle = supportConfig.whatsapp,
                        color = NeonGreen,
                        onClick = {
                            val waNumber = supportConfig.whatsapp.replace("+", "").replace(" ", "")
                            CustomTabHelper.openUrl(context, "https://wa.me/$waNumber")
                        }
                    )
                    // The Telegram row below passes the configured value to openUrl unchanged,
                    // with no prefix added as in the WhatsApp row.
                    HorizontalDivider(thickness = 0.5.dp, color = CyberBorder)
                    // Telegram
                    SupportChannelRow(
                        icon = Icons.Default.Send,
                        title = "Telegram Community",
                        subtitle = supportConfig.telegram,
                        color = ElectricViolet,
                        onClick = { CustomTabHelper.openUrl(context, supportConfig.telegram) }
                    )
                    HorizontalDivider(thickness = 0.5.dp, color = CyberBorder)
                    // Email
                    SupportChannelRow(
                        icon = Icons.Default.Email,
                        title = "Email Support",
                        subtitle = supportConfig.email,
                        color = GoldYellow,
                        onClick = {
                            val intent = Intent(Intent.ACTION_SENDTO).apply {
                                // ACTION_SENDTO with a mailto URI only resolves to apps that
                                // handle that scheme. If none is installed, startActivity throws
                                // ActivityNotFoundException, which the catch absorbs, so the tap
                                // does nothing.
                                data = Uri.parse("mailto:${supportConfig.email}")
                            }
                            try { context.startActivity(intent) } catch (e: Exception) {}
                        }
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // FAQ List
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Column {
                    // These questions and answers are literal strings, not values from
                    // supportConfig, so they stay the same whatever the repository emits.
                    Text("Quick Support FAQs", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(14.dp))
                    FaqItem(
                        question = "Diamonds haven't delivered?",
                        answer = "Wait a minute. Manual inputs usually take up to 5 minutes during travel windows. If 5 mins passed, take a screen recording of your UID page and message us."
                    )
                    Spacer(Modifier.height(10.dp))
                    FaqItem(
                        question = "UID input validation fails?",
                        answer = "Player UIDs must be purely numeric. Ensure there are no spaces, symbols, or alphabetical characters in your UID input."
                    )
                    Spacer(Modifier.height(10.dp))
                    FaqItem(
                        question = "Wallet top-up pending?",
                        answer = "Wallet loaded after database BIN check. Check your UPI PIN payment app. If payment is done but balance is missing, send us your unique Transaction ID."
                    )
                }
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Renders one tappable channel line: a tinted icon disc, the title above the subtitle, and a
 * trailing open-in-new arrow. What a tap does is left entirely to the caller's onClick.
 */
@Composable
private fun SupportChannelRow(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    title: String,
    subtitle: String,
    color: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the 12dp vertical padding is part of the touch target and
    // the ripple area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The disc uses the channel color at 15% alpha behind the icon drawn at full color, so one
        // color parameter gives each channel its accent.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // The icon carries no content description because the title text beside it already
            // names the channel.
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = color)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all the width left after the 36dp disc, the 12dp gap and
        // the 16dp arrow. That keeps the arrow at the right edge and makes long subtitles wrap
        // here instead of pushing the arrow out.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = TextSecondary, fontSize = 12.sp)
        }
        Icon(
            imageVector = Icons.Default.OpenInNew,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = TextMuted
        )
    }
}

/**
 * Shows a question above its answer. Spacing between items is left to the caller, which places
 * 10dp spacers between them.
 */
@Composable
private fun FaqItem(question: String, answer: String) {
    Column {
        Text(question, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(3.dp))
        // The fixed 16sp line height keeps multi-line answers evenly spaced at the 12sp font size.
        Text(answer, color = TextSecondary, fontSize = 12.sp, lineHeight = 16.sp)
    }
}
