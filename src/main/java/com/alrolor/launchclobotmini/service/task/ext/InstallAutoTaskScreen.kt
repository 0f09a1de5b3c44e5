/*
 * Composable for the InstallAuto screen: a titled SubScreen whose back action calls onBack. It
 * shows a centred column with an install button, the current code, and a button to change the
 * code.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.alrolor.launchclobotmini.service.ScreenOut

@Composable
fun InstallAutoScreen(installAuto: ScreenOut.InstallAuto) {
    SubScreen("Install Auto", { installAuto.onBack() }) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Button(
                onClick = { installAuto.onInstall() },
                enabled = installAuto.code.isNotEmpty()
            ) {
                Text(text = "Step 1. Install Sample Agent")
            }

            // Empty text acts as a vertical spacer between the two steps.
            Text(text = "")

            Text(text = "code: ${installAuto.code}")

            Button(onClick = { installAuto.onChange() }) {
                Text(text = "Step 2. Enter Manual Mode Code")
            }
        }
    }
}
