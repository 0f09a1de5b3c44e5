/*
 * Draws the manual APK install page as a header row above a body chosen by the download state in
 * selectApk.subScreenOut. The header's back button and the body both read that one property, so
 * the state object it holds decides both what is shown and which onBack runs. Each state has its
 * own small composable. The success one hands the file list to DownloadSuccessScreen, and the fail
 * one hands the error to DownloadFailScreen with a retry action.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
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

/**
 * Nothing is remembered, so the page is rebuilt from subScreenOut as it stands on each
 * recomposition.
 */
@Composable
fun SelectApkScreen(selectApk: ScreenOut.SelectApk) {
    // The page is inset 5dp from the screen edge and, unlike SubScreen, draws no outline.
    Surface(modifier = Modifier.fillMaxSize().padding(5.dp)) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header is 40dp high with a 2dp inset, so the title and button share a 36dp-high
            // area.
            Box(
                modifier = Modifier.fillMaxWidth().height(40.dp).padding(2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The title spans the whole row and is centred. The button comes later in the same
                // Box, so it is drawn over the title's left edge at TopStart.
                Text(
                    "Install Apk Manual",
                    modifier = Modifier.fillMaxSize().wrapContentHeight(),
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center
                )
                // The click only acts while a download has succeeded or failed. During Downloading
                // it does nothing, because that state has no onBack to call.
                Button(
                    onClick = {
                        if (selectApk.subScreenOut is ScreenOut.SelectApk.DownloadSuccess) {
                            (selectApk.subScreenOut as ScreenOut.SelectApk.DownloadSuccess).onBack()
                        } else if (selectApk.subScreenOut is ScreenOut.SelectApk.DownloadFail) {
                            (selectApk.subScreenOut as ScreenOut.SelectApk.DownloadFail).onBack()
                        }
                    },
                    modifier = Modifier.width(80.dp).height(40.dp).fillMaxHeight(),
                ) {
                    Text(text = "<Back", fontSize = 16.sp)
                }
            }

            // Binding subScreenOut to a local val lets each branch pass the narrowed subtype
            // without a cast. The three branches match the three states the Back button checks.
            when (val subScreenOut = selectApk.subScreenOut) {
                is ScreenOut.SelectApk.Downloading -> {
                    SelectApkDownloadingScreen(subScreenOut)
                }

                is ScreenOut.SelectApk.DownloadSuccess -> {
                    SelectApkDownloadSuccessScreen(subScreenOut)
                }

                is ScreenOut.SelectApk.DownloadFail -> {
                    SelectApkDownloadFailScreen(subScreenOut)
                }
            }
        }
    }
}

/**
 * The body is empty, so in the Downloading state nothing appears below the header.
 */
@Composable
fun SelectApkDownloadingScreen(downloading: ScreenOut.SelectApk.Downloading) {

}

/**
 * An empty lambda goes in as the second callback, so that action does nothing on this page.
 */
@Composable
fun SelectApkDownloadSuccessScreen(downloadSuccess: ScreenOut.SelectApk.DownloadSuccess) {
    // Each file chosen in the list is forwarded unchanged to onDownloadFile.
    DownloadSuccessScreen(downloadSuccess.ftpFileArr, {}, { downloadSuccess.onDownloadFile(it) })
}

/**
 * The error message and a retry action that only calls onRetry are handed to DownloadFailScreen.
 */
@Composable
fun SelectApkDownloadFailScreen(downloadFail: ScreenOut.SelectApk.DownloadFail) {
    DownloadFailScreen(downloadFail.errorMessage, { downloadFail.onRetry() })
}
