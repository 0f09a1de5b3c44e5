/*
 * Draws an install-manual screen for a ScreenOut.SelectSite state. A fixed header holds a centered
 * title and a back button, and the body below it is picked from the type of
 * selectSite.subScreenOut. Each wrapper composable takes one sub-state and hands its data and
 * callbacks to a shared screen. User actions therefore flow back out through the lambdas carried
 * in the state, since nothing here keeps state of its own. Recomposing with a new subScreenOut
 * swaps the body.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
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
fun SelectSiteScreen(selectSite: ScreenOut.SelectSite) {
    // The Surface fills the available space with a 5dp inset, and the Column stacks the header
    // above the body.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(5.dp)
    ) {
        Column(
        ) {
            // Box layers its children. The title fills the whole strip and centers itself, while
            // the Button is added later and so draws on top at the Box's default top-start corner.
            // The title stays centered across the full width whatever the button's size.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .padding(2.dp)
            ){
                Text(
                    modifier = Modifier
                        .fillMaxSize()
                        .wrapContentHeight(),
                    text = "Install Manual",
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center,
                )

                Button(
                    onClick = {
                        when(selectSite.subScreenOut){
                            is ScreenOut.SelectSite.DownloadSuccess ->selectSite.subScreenOut.onBack()
                            is ScreenOut.SelectSite.DownloadFail -> selectSite.subScreenOut.onBack()
                            else -> {}
                        }
                    },
                    modifier = Modifier
                        .width(80.dp)
                        .height(40.dp)
                        .fillMaxHeight()
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Image(
                            Icons.Rounded.ArrowBack,
                            contentDescription = "Back",
                        )
                    }
                }
            }

            // Each branch passes the smart-cast sub-state to its screen, and any other
            // subScreenOut value leaves only the header showing.
            when(selectSite.subScreenOut){
                is ScreenOut.SelectSite.Downloading -> SelectSiteDownloadingScreen(selectSite.subScreenOut)
                is ScreenOut.SelectSite.DownloadSuccess -> SelectSiteDownloadSuccessScreen(selectSite.subScreenOut)
                is ScreenOut.SelectSite.DownloadFail -> SelectSiteDownloadFailScreen(selectSite.subScreenOut)
                else -> {}
            }
        }
    }
}

/**
 * Composes nothing, so while downloading only the header is shown.
 */
@Composable
fun SelectSiteDownloadingScreen(downloading: ScreenOut.SelectSite.Downloading) {

}

@Composable
fun SelectSiteDownloadSuccessScreen(downloadSuccess: ScreenOut.SelectSite.DownloadSuccess) {
    // Forwards the file array and relays each onDownloadDir argument unchanged to the state's
    // callback.
    DownloadSuccessScreen(
        downloadFileArr = downloadSuccess.ftpFileArr,
        onDownloadDir = { downloadSuccess.onDownloadDir(it) },
    )
}

@Composable
fun SelectSiteDownloadFailScreen(downloadFail: ScreenOut.SelectSite.DownloadFail) {
    // Passes the error text through and wraps onRetry, so each retry request goes to the state.
    DownloadFailScreen(
        errMessage = downloadFail.errorMessage,
        onRetry = { downloadFail.onRetry() },
    )
}
