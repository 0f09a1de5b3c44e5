/*
 * Draws a full-screen yes/no overlay for a PopupOut.QuestionAlert, showing its message and its red
 * question text above two buttons. Each button only calls the alert's onYes or onNo callback, so
 * whatever closes the popup or acts on the answer has to happen inside those callbacks.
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
fun QuestionPopup(
    questionAlert: PopupOut.QuestionAlert
) {
    // The transparent surface lets whatever lies behind the popup show through the 30dp margin set
    // below.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent,
    ){
        // Padding is applied before background, so the grey fill covers only the inset area and
        // leaves a transparent 30dp border.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp)
                .background(Color.LightGray),
            contentAlignment = Alignment.TopStart
        ){
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // This column fills all the space it is given, so its centering decides where the
                // text and buttons sit.
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ){
                    Text(text = questionAlert.message, fontSize = 20.sp)
                    Text(text = questionAlert.question, color = Color.Red, fontSize = 24.sp)
                    // The size is fixed at 90x40dp first, and the 2dp padding is then taken from
                    // inside that box.
                    Button(
                        onClick = { questionAlert.onYes() },
                        modifier = Modifier
                            .size(90.dp, 40.dp)
                            .padding(2.dp),
                        content = { Text(text = "Yes") }
                    )
                    Button(
                        onClick = { questionAlert.onNo() },
                        modifier = Modifier
                            .size(90.dp, 40.dp)
                            .padding(2.dp),
                        content = { Text(text = "No") }
                    )
                }
            }
        }
    }
}
