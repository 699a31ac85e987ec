/*
 * Hosts the app in one activity whose Compose content is the navigation graph, drawn over a
 * full-screen background.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.example.navigation.AppNavigation
import com.example.ui.theme.CyberBackground

/** The launcher activity: the app background with the whole screen graph on it. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The box fills the window so its background shows behind screens whose Scaffolds use
            // a transparent container colour.
            Box(Modifier.fillMaxSize().background(CyberBackground)) {
                AppNavigation()
            }
        }
    }
}
