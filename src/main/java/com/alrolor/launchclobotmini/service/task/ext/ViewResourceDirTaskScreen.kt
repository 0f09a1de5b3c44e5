/*
 * Draws the resource directory page for one site: a header with a title and Back button, then a
 * bordered body holding the site name and the view for the current download state. The header
 * button and the body both read viewResourceDir.subScreenOut, so one state object decides what is
 * drawn and which onBack runs. In the success state each entry of fileDownloadResultArr is listed
 * with its size and an ok or fail mark from its result code, under a Download button that calls
 * onDownload. The fail state reuses DownloadDirFailScreen. The success and fail views here take
 * ViewResourceDir types, so they are separate overloads of the SelectResource-named functions.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrolor.launchclobotmini.service.ScreenOut

/**
 * Shows a title bar with a back button, then the site name, then the view for the current download
 * state.
 */
@Composable
fun ViewResourceDirScreen(viewResourceDir: ScreenOut.ViewResourceDir) {
    // The page is inset 5dp from the screen edge and builds its own frame instead of using
    // SubScreen.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(5.dp)
    ) {
        // The header comes first, and the body Box's fillMaxSize then takes the height left below
        // the 40dp header.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The title fills the whole box and the button is drawn over it at the top start,
                // so the text stays centred across the full width instead of beside the button.
                Text(
                    "Select Resource",
                    modifier = Modifier.fillMaxSize().wrapContentHeight(),
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center
                )
                // Only the success and fail states carry onBack, so pressing this while
                // downloading, or in any other state, does nothing.
                Button(
                    onClick = {
                        if (viewResourceDir.subScreenOut is ScreenOut.ViewResourceDir.DownloadSuccess) {
                            // This line depends on the is-check above narrowing subScreenOut,
                            // because no cast is written here.
                            viewResourceDir.subScreenOut.onBack()
                        } else if (viewResourceDir.subScreenOut is ScreenOut.ViewResourceDir.DownloadFail) {
                            viewResourceDir.subScreenOut.onBack()
                        }
                    },
                    modifier = Modifier.width(80.dp).height(40.dp).fillMaxHeight()
                ) {
                    Text("Back")
                }
            }
            // The body area is inset 2dp and centres the bordered column.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(2.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .border(1.dp, Color.Black, RectangleShape),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The 260x40 cell minus its 2dp inset leaves 256x36 for the 24sp name, and
                    // wrapContentHeight centres the name in that height.
                    Text(
                        text = viewResourceDir.siteName,
                        modifier = Modifier.size(260.dp, 40.dp).padding(2.dp).wrapContentHeight(),
                        fontSize = 24.sp,
                        textAlign = TextAlign.Center
                    )

                    // Reading subScreenOut once into a local lets each branch use it as its own
                    // type without a cast; the downloading state shows nothing under the site
                    // name.
                    when (val subScreenOut = viewResourceDir.subScreenOut) {
                        is ScreenOut.ViewResourceDir.Downloading -> {
                        }

                        is ScreenOut.ViewResourceDir.DownloadSuccess -> {
                            // The argument's type selects the ViewResourceDir overload below, not
                            // the SelectResource one.
                            SelectResourceDownloadSuccessScreen(subScreenOut)
                        }

                        is ScreenOut.ViewResourceDir.DownloadFail -> {
                            SelectResourceDownloadFailScreen(subScreenOut)
                        }
                    }

                }
            }
        }
    }
}

/**
 * Shows the totals, a Download button and one numbered row per result; the button passes no
 * arguments to onDownload.
 */
@Composable
fun SelectResourceDownloadSuccessScreen(downloadSuccess: ScreenOut.ViewResourceDir.DownloadSuccess) {
    Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // The count covers every entry in fileDownloadResultArr, failed ones included.
        Text(text = "total count: ${downloadSuccess.fileDownloadResultArr.size}   total size: ${getFileSize(downloadSuccess.totalSize)}")
        Button(onClick = { downloadSuccess.onDownload() }) {
            Text("Download")
        }
        // The 10dp inset comes before the light grey outline, and the Center arrangement puts a
        // short list in the middle.
        LazyColumn(modifier = Modifier.fillMaxSize().padding(10.dp).border(1.dp, Color.LightGray, RectangleShape),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
            items(downloadSuccess.fileDownloadResultArr.size) { index ->
                val dirFtpFile = downloadSuccess.fileDownloadResultArr[index].dirFtpFile
                // The result is an Int code, and only 1 and -1 get a mark.
                val result = downloadSuccess.fileDownloadResultArr[index].result
                // The mark starts empty, so any other result, such as 0, leaves the row with no
                // mark at the end.
                var s = ""
                // 1 marks a downloaded file, -1 a failed one
                when (result) {
                    1 -> {
                        s = "ok"
                    }
                    -1 -> {
                        s = "fail"
                    }
                }
                // Rows are numbered from one, so index 0 shows as "1: dir/name (size)".
                Text(text="${index+1}: ${dirFtpFile.dir}/${dirFtpFile.ftpFile.name} (${getFileSize(dirFtpFile.ftpFile.size)})  $s",
                    fontSize = 10.sp)
            }
        }
    }
}

/**
 * Error text and a retry that only calls onRetry go to DownloadDirFailScreen.
 */
@Composable
fun SelectResourceDownloadFailScreen(downloadFail: ScreenOut.ViewResourceDir.DownloadFail) {
    DownloadDirFailScreen(downloadFail.errorMessage) { downloadFail.onRetry() }
}
