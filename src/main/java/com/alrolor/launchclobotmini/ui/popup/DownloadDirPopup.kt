/*
 * Draws the full-screen popup shown while a remote directory listing runs or after it fails. The
 * popup is a light-gray box, inset 20 dp inside a transparent surface. It prints the remote path,
 * then branches on the subPopupOut variant. The Downloading variant shows a spinner and a Cancel
 * button that calls onCancel. The Fail variant reuses the file-download failure popup by copying
 * errorMessage and onOk into a DownloadFile.Fail, so both failures look and act alike.
 */
package com.alrolor.launchclobotmini.ui.popup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alrolor.launchclobotmini.service.PopupOut

@Composable
fun DownloadDirPopup(downloadDir: PopupOut.DownloadDir)
{
    // with(downloadDir) puts subPopupOut in scope, so the body reads it without a prefix.
    with(downloadDir)
    {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            color = Color.Transparent)
        {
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
                    // remotePath is read from the shared type before the branch, so every variant
                    // must carry it. InstallManualTest waits for "remotePath: mini/tm" to know
                    // that a listing has begun.
                    Text("remotePath: ${subPopupOut.remotePath}")

                    when(subPopupOut)
                    {
                        is PopupOut.DownloadDir.Downloading ->
                            DownloadDirDownloadingPopup(subPopupOut)
                        is PopupOut.DownloadDir.Fail ->
                            DownloadDirFailPopup(subPopupOut)
                    }
                }
            }
        }
    }
}

@Composable
fun DownloadDirDownloadingPopup(downloading: PopupOut.DownloadDir.Downloading)
{
    Text("downloading...")

    // The spinner has no progress value, so it turns indefinitely until the state changes.
    CircularProgressIndicator()

    // Cancel only invokes onCancel and does not close the popup itself. The popup goes away when
    // the state moves on, and the tests then see "user abort".
    Button(
        onClick = { downloading.onCancel() }
    ) {
        Text("Cancel")
    }
}

/**
 * A listing's failure reads as a file download's.
 */
@Composable
fun DownloadDirFailPopup(fail: PopupOut.DownloadDir.Fail)
{
    DownloadFileFailPopup(PopupOut.DownloadFile.Fail(fail.errorMessage, fail.onOk))
}
