/*
 * Draws a full-screen alert from a PopupOut.Alert: its message and a confirm button sit centered
 * in a light gray panel that is inset from the screen edges, and tapping the button calls the
 * alert's onOk callback.
 */
package com.alrolor.launchclobotmini.ui.popup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrolor.launchclobotmini.service.PopupOut

@Composable
fun AlertPopup(alert: PopupOut.Alert) {
    // The transparent surface paints nothing itself, so only the gray panel covers whatever lies
    // behind it.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent,
    ) {
        // Padding comes before background, so the gray fill is inset 30dp and the margin stays
        // see-through.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp)
                .background(Color.LightGray),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This column fills the whole box, so the message and button are centered within
                // the gray area.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(alert.message, fontSize = 20.sp)
                    Button(
                        onClick = { alert.onOk() },
                        modifier = Modifier
                            .size(width = 90.dp, height = 40.dp)
                            .padding(2.dp),
                    ) {
                        Text(text = "확인")
                    }
                }
            }
        }
    }
}
