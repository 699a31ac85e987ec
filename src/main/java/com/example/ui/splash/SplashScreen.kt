package com.example.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/** Logo and name; after a short delay hands over to the caller, which routes by sign-in state. */
@Composable
fun SplashScreen(onNavigateToAuth: () -> Unit) {
    LaunchedEffect(Unit) {
        delay(1500)
        onNavigateToAuth()
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.ic_wizzmax_logo), contentDescription = "Logo", modifier = Modifier.size(96.dp))
        Spacer(Modifier.height(18.dp))
        Text("WIZZ MAX", color = NeonCyan, fontSize = 30.sp, fontWeight = FontWeight.Black, letterSpacing = 4.sp)
        Text("Gamer's toolkit & wallet", color = TextSecondary, fontSize = 13.sp)
    }
}
