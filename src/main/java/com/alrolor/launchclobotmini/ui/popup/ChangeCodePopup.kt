/*
 * A full-screen Compose popup for editing a code string: the text field starts with
 * changeCode.code, keeps edits in local remembered state, and passes the result out through the
 * callbacks carried by changeCode. The first button sends the current text to onOk, and the second
 * calls onCancel without it.
 */
package com.alrolor.launchclobotmini.ui.popup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alrolor.launchclobotmini.service.PopupOut

@Composable
fun ChangeCodePopup(changeCode: PopupOut.ChangeCode){

    // The transparent surface fills the window, so only the inset gray box is visible.
    Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
        // Padding comes before background, so the gray fill is drawn inside a 20dp margin rather
        // than under it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
                .background(Color.LightGray),
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                Text(text = "input code", color = Color.Blue, fontSize = 30.sp)
                // An empty Text serves as a one-line vertical spacer under the title.
                Text(text = "")
                // remember has no key, so changeCode.code is read only on first composition; a
                // later ChangeCode with a different code leaves the field showing the earlier
                // text.
                var state by remember { mutableStateOf(changeCode.code) }
                Text("code:", fontSize = 24.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The Ascii keyboard type is only a hint to the input method and does not
                    // filter pasted characters.
                    TextField(
                        value = state,
                        // input longer than 20 characters is ignored
                        onValueChange = { if (it.length <= 20) state = it },
                        modifier = Modifier
                            .size(200.dp, 60.dp)
                            .padding(2.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                        singleLine = true
                    )
                    // The text is passed as typed, empty or not, with no checks here.
                    Button(
                        modifier = Modifier
                            .size(90.dp, 40.dp)
                            .padding(2.dp),
                        onClick = { changeCode.onOk(state) }
                    ) { Text("확인") }
                    // The edited text is not passed on, so cancelling drops it.
                    Button(
                        modifier = Modifier
                            .size(90.dp, 40.dp)
                            .padding(2.dp),
                        onClick = { changeCode.onCancel() }
                    ) { Text("취소") }
                }
            }
        }
    }
}
