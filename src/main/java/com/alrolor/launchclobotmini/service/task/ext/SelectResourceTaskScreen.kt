/*
 * Draws the resource selection page for one site: a header with a title and back button, then a
 * bordered body holding the site name and a view for the current download state. Every part reads
 * selectResource.subScreenOut, so the state object it holds decides both the body and which onBack
 * the button calls. In the success state the page lists each directory entry with its size and
 * offers a button that calls onDownload. In the fail state it reuses DownloadFailScreen with a
 * retry. Every size passes through getFileSize, so all of them use its binary units.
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
 * No state is kept here; each recomposition rebuilds the page from the selectResource it is given.
 */
@Composable
fun SelectResourceScreen(
    selectResource: ScreenOut.SelectResource
) {
    // The page is inset 5dp from the screen edge and has no outline of its own.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(5.dp)
    ) {
        // The header comes first, and the body Box's fillMaxSize then takes the height left below
        // the 40dp header.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // At 40dp high with a 2dp inset, the header gives the title and button a 36dp-high
            // area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The title fills the whole box and centers itself. The button is declared after
                // it, so it is drawn on top of the title at the top-start corner.
                Text(
                    text = "Select Resource",
                    modifier = Modifier
                        .fillMaxSize()
                        .wrapContentHeight(),
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center
                )
                // The click does something only in the DownloadSuccess and DownloadFail states.
                // During Downloading, or in any other state, it does nothing. Because the property
                // is read again inside each branch, the explicit cast is what gives access to
                // onBack.
                Button(
                    onClick = {
                        if (selectResource.subScreenOut is ScreenOut.SelectResource.DownloadSuccess) {
                            (selectResource.subScreenOut as ScreenOut.SelectResource.DownloadSuccess).onBack()
                        } else if (selectResource.subScreenOut is ScreenOut.SelectResource.DownloadFail) {
                            (selectResource.subScreenOut as ScreenOut.SelectResource.DownloadFail).onBack()
                        }
                    },
                    modifier = Modifier
                        .width(80.dp)
                        .height(40.dp)
                        .fillMaxHeight()
                ) {}
            }
            // The body is inset 2dp inside the remaining space, and the bordered column is centred
            // within it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(2.dp),
                contentAlignment = Alignment.Center
            ) {
                // The site name and the state view are stacked in the middle of the body, inside a
                // 1dp black outline.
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
                        text = selectResource.siteName,
                        modifier = Modifier
                            .size(260.dp, 40.dp)
                            .padding(2.dp)
                            .wrapContentHeight(),
                        fontSize = 24.sp,
                        textAlign = TextAlign.Center
                    )
                    // Binding subScreenOut to a local val lets each branch use it as the matched
                    // type without a cast. Any other state draws nothing below the site name.
                    when (val subScreenOut = selectResource.subScreenOut) {
                        is ScreenOut.SelectResource.Downloading -> {
                            SelectResourceDownloadingScreen(subScreenOut)
                        }

                        is ScreenOut.SelectResource.DownloadSuccess -> {
                            SelectResourceDownloadSuccessScreen(subScreenOut)
                        }

                        is ScreenOut.SelectResource.DownloadFail -> {
                            SelectResourceDownloadFailScreen(subScreenOut)
                        }

                        else -> {}
                    }
                }
            }
        }
    }
}

/**
 * While downloading, only the title, back button and site name are drawn.
 */
@Composable
fun SelectResourceDownloadingScreen(
    downloading: ScreenOut.SelectResource.Downloading
) {
}

/**
 * Shows the totals, a download button and the list of entries; the button passes no arguments to
 * onDownload.
 */
@Composable
fun SelectResourceDownloadSuccessScreen(
    downloadSuccess: ScreenOut.SelectResource.DownloadSuccess
) {
    Column(
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The count is the number of entries in dirFtpFileArr. The size shown is totalSize
        // formatted by getFileSize, not a sum computed here.
        Text("total count: " + downloadSuccess.dirFtpFileArr.size + "   total size: " + getFileSize(downloadSuccess.totalSize))
        // What gets downloaded is decided by the DownloadSuccess object, because this call carries
        // no selection.
        Button(
            onClick = {
                downloadSuccess.onDownload()
            }
        ) {

        }
        // The 10dp padding comes before the light grey border, so the outline sits 10dp inside the
        // list's area.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp)
                .border(1.dp, Color.LightGray, RectangleShape),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Items are generated by index, so each row's number is its position in dirFtpFileArr,
            // starting at 0.
            items(count = downloadSuccess.dirFtpFileArr.size) { index ->
                val dirFtpFile = downloadSuccess.dirFtpFileArr[index]
                // Each row reads "index: dir/name (size)". For example, index 2, dir "a" and file
                // "b.png" give "2: a/b.png (…)", with the size text coming from getFileSize.
                Text(text = "$index: ${dirFtpFile.dir}/${dirFtpFile.ftpFile.name} (${getFileSize(dirFtpFile.ftpFile.size)})", fontSize = 10.sp)
            }
        }
    }
}

/**
 * Hands the error text and a retry relay to DownloadFailScreen, the same way the APK page does.
 */
@Composable
fun SelectResourceDownloadFailScreen(
    downloadFail: ScreenOut.SelectResource.DownloadFail
) {
    DownloadFailScreen(downloadFail.errorMessage, { downloadFail.onRetry() })
}
