/*
 * Renders the update-launcher screen for a ScreenOut.SelectLauncher state: a fixed header row,
 * then a body chosen by the state's subScreenOut. The header's back button and the body both
 * branch on the same subScreenOut type, so the Downloading, DownloadSuccess and DownloadFail cases
 * stay paired between them. The success and fail bodies only pass the state's data into
 * DownloadSuccessScreen and DownloadFailScreen and send their callbacks back to the state's own
 * lambdas.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alrolor.launchclobotmini.service.ScreenOut

@Composable
fun SelectLauncherScreen(selectLauncher: ScreenOut.SelectLauncher) {

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(5.dp)
    ) {
        Column {
            //top ui
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart

            ) {
                // The title fills the whole Box and is centered horizontally; the Button declared
                // after it is drawn on top of it at the Box's TopStart corner.
                Text(
                    text = "Update Launcher",
                    fontSize = 24.sp,
                    modifier = Modifier
                        .fillMaxSize()
                        .wrapContentHeight(),
                    textAlign = TextAlign.Center
                )
                // Back acts only in the DownloadSuccess and DownloadFail states. While
                // Downloading, or in any other subScreenOut, the click does nothing, so this
                // button cannot leave a download in progress.
                Button(
                    onClick = {
                        if (selectLauncher.subScreenOut is ScreenOut.SelectLauncher.DownloadSuccess) (selectLauncher.subScreenOut as ScreenOut.SelectLauncher.DownloadSuccess).onBack()
                        else if (selectLauncher.subScreenOut is ScreenOut.SelectLauncher.DownloadFail) (selectLauncher.subScreenOut as ScreenOut.SelectLauncher.DownloadFail).onBack()
                    },
                    modifier = Modifier
                        .width(80.dp)
                        .height(40.dp)
                        .fillMaxHeight()
                ) {
                }
            }

            // Any subScreenOut other than the three listed shows only the header, with an empty
            // body.
            when (selectLauncher.subScreenOut) {
                is ScreenOut.SelectLauncher.Downloading -> {
                    SelectLauncherDownloadingScreen(selectLauncher.subScreenOut as ScreenOut.SelectLauncher.Downloading)
                }

                is ScreenOut.SelectLauncher.DownloadSuccess -> {
                    SelectLauncherDownloadSuccessScreen(selectLauncher.subScreenOut as ScreenOut.SelectLauncher.DownloadSuccess)
                }

                is ScreenOut.SelectLauncher.DownloadFail -> {
                    SelectLauncherDownloadFailScreen(selectLauncher.subScreenOut as ScreenOut.SelectLauncher.DownloadFail)
                }

                else -> {}
            }
        }
    }

}

@Composable
fun SelectLauncherDownloadingScreen(downloading: ScreenOut.SelectLauncher.Downloading) {

}

@Composable
fun SelectLauncherDownloadSuccessScreen(downloadSuccess: ScreenOut.SelectLauncher.DownloadSuccess) {
    // Each entry of ftpFileArr is offered as a file choice, and picking one calls the state's
    // onDownloadFile with that entry.
    val ftpFileArr = downloadSuccess.ftpFileArr
    DownloadSuccessScreen(
        fileNameList = ftpFileArr,
        onFileSelected = { file ->
            downloadSuccess.onDownloadFile(file)
        }
    )
}

@Composable
fun SelectLauncherDownloadFailScreen(downloadFail: ScreenOut.SelectLauncher.DownloadFail) {
    val errorMessage = downloadFail.errorMessage
    // A retry from the fail screen goes straight to the state's onRetry, so whoever built the
    // DownloadFail state decides what happens next.
    DownloadFailScreen(
        errorMessage = errorMessage,
        onRetry = {
            downloadFail.onRetry()
        }
    )
}
