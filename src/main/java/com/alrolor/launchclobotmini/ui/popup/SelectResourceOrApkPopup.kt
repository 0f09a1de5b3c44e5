/*
 * Renders a full-screen popup showing a site name and three buttons, each passing the matching
 * callback from a PopupOut.SelectResourceOrApk value to HomeButton. The transparent Surface means
 * only the padded light-gray box covers what lies beneath.
 */
package com.alrolor.launchclobotmini.ui.popup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alrolor.launchclobotmini.service.PopupOut
import com.alrolor.launchclobotmini.service.task.ext.HomeButton
import com.alrolor.launchclobotmini.service.task.ext.HomeText

@Composable
fun SelectResourceOrApkPopup(selectResourceOrApk: PopupOut.SelectResourceOrApk) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent
    ) {
        // Padding is applied before background, so the 30dp margin stays uncolored and the gray
        // fills only the inner area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp)
                .background(Color.LightGray),
            contentAlignment = Alignment.TopStart
        ) {
            Column {
                // Filling the box and centering on both axes puts the text and buttons in the
                // middle of the gray area.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    HomeText(selectResourceOrApk.siteName)
                    HomeButton("Resource", selectResourceOrApk.onResource)
                    HomeButton("Apk", selectResourceOrApk.onApk)
                    HomeButton("Cancel", selectResourceOrApk.onCancel)
                }
            }
        }
    }
}
