/*
 * Shows a full-screen download popup whose content depends on the current sub-state of the given
 * PopupOut.DownloadFile: in progress, failed or finished. DownloadFilePopup builds the shared
 * frame, a transparent surface holding a padded grey box with a centred column, and hands the
 * sub-state to one of three composables. Each of these only reads data from its state object and
 * forwards button clicks to that object's callbacks, so changing or closing the popup is left to
 * whoever supplies the state.
 */
package com.alrolor.launchclobotmini.ui.popup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alrolor.launchclobotmini.service.PopupOut
import com.alrolor.launchclobotmini.service.LocalDevelAttr

@Composable
fun DownloadFilePopup(downloadFile: PopupOut.DownloadFile)
{
    // The with scope lets subPopupOut below mean downloadFile.subPopupOut.
    with(downloadFile)
    {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            color = Color.Transparent)
        {
            // Padding comes before background, so the grey fills only the inner area and leaves a
            // 20dp transparent margin.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp)
                    .background(Color.LightGray)
            )
            {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                    modifier = Modifier
                        .fillMaxSize()
                )
                {
                    // Each of the three states draws its own content in the grey box.
                    when(subPopupOut)
                    {
                        is PopupOut.DownloadFile.Downloading ->
                            DownloadFileDownloadingPopup(subPopupOut)
                        is PopupOut.DownloadFile.Fail ->
                            DownloadFileFailPopup(subPopupOut)
                        is PopupOut.DownloadFile.Success ->
                            DownloadFileSuccessPopup(subPopupOut)
                    }
                }
            }
        }
    }

}

/**
 * Progress appears only as text from progressMessage, since the spinner is given no progress
 * value.
 */
@Composable
fun DownloadFileDownloadingPopup(downloading: PopupOut.DownloadFile.Downloading)
{
    Text("downloading...")

    CircularProgressIndicator()

    Text(
        "progress: ${downloading.progressMessage}",
        color = Color.Blue,
    )

    // Cancel only calls onCancel; the popup stays as it is until a new state arrives.
    Button(
        onClick = { downloading.onCancel() }
    ) {
        Text("Cancel")
    }
}

@Composable
fun DownloadFileFailPopup(fail: PopupOut.DownloadFile.Fail)
{
    Text(
        "download fail.",
        fontSize = 24.sp,
        color = Color.Red)

    // The error text is shown as given, next to a label.
    Text(
        "errorMessage: ${fail.errorMessage}",
        color = Color.Magenta)

    Button(
        onClick = { fail.onOk() }
    ) {
        Text("OK")
    }
}

@Composable
fun DownloadFileSuccessPopup(success: PopupOut.DownloadFile.Success)
{
    Text(
        "download complete.",
        fontSize = 24.sp,
        color = Color.Red)

    // OK only calls onOk; it does not close anything here.
    Button(
        onClick = { success.onOk() }
    ) {
        Text("OK!")
    }

    // The bordered log area takes its border from the LocalDevelAttr composition local.
    Box(modifier = Modifier
            .fillMaxSize()
            .padding(20.dp)
            .border(LocalDevelAttr.current.border)
        ) {
        LazyColumn(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center,
            modifier = Modifier
                .fillMaxSize()
        )
        {
            // Numbering starts at one, so index 0 is shown as "1: " followed by the first log
            // line.
            items(success.logArr.size) { i ->
                Text("${i+1}: ${success.logArr[i]}", fontSize = 10.sp)
            }
        }
    }
}
