/*
 * Holds the shared pieces for directory pages: a byte-count formatter and two state views.
 * getFileSize turns a raw byte count into text with a binary unit, and the other screens use it
 * for every size they show. DownloadDirSuccessScreen draws one row per DirDownloader.DirFtpFile
 * and turns a tap into a name passed to onFile or onDirectory, depending on whether the entry
 * reports itself as a file. DownloadDirFailScreen shows an error with a retry button. Both views
 * take only plain values and callbacks, so they keep no state, and the calling screen decides what
 * a tap or retry does.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrolor.launchclobotmini.service.LocalDevelAttr
import com.alrolor.launchclobotmini.system.DirDownloader
import java.text.DecimalFormat

/**
 * Formats a byte count with a binary unit, e.g. 1536 gives "1.5 KB" and 500 gives "500 B".
 */
fun getFileSize(fileSize: Long): String {
    // Zero or negative sizes return "0" with no unit, which also keeps log10 off zero and
    // negatives.
    if (fileSize <= 0L)
        return "0"

    // Indices 0 to 4 map to B through TB, which covers sizes below 1024^5 bytes; 1023 stays at
    // index 0 and prints as "1,023 B", while 1048576 gives index 2 and "1 MB".
    val fileSizeUnits = arrayOf("B", "KB", "MB", "GB", "TB")
    // This is floor(log base 1024 of the size), which picks the unit index. For 1536 it is 1.058,
    // so it truncates to 1 (KB).
    val digitGroups = (Math.log10(fileSize.toDouble()) / Math.log10(1024.0)).toInt()
    // The pattern keeps at most one decimal digit and groups thousands, e.g. 1536 / 1024 = 1.5.
    return DecimalFormat("#,##0.#").format(fileSize / Math.pow(1024.0, digitGroups.toDouble())) + " " + fileSizeUnits[digitGroups]
}

/**
 * Lists a downloaded directory listing. The callbacks receive only the entry name, not a full
 * path.
 */
@Composable
fun DownloadDirSuccessScreen(
    dirFtpFileArr: Array<DirDownloader.DirFtpFile>,
    onDirectory: (String) -> Unit = { },
    onFile: (String) -> Unit = { }) {
    Box(modifier = Modifier
        .fillMaxSize(),
        contentAlignment = Alignment.Center) {
        // The Center arrangement places a short listing in the middle of the area rather than at
        // the top.
        LazyColumn(modifier = Modifier
            .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {
            if(dirFtpFileArr.isNotEmpty()) {
                // `it` is the row index into dirFtpFileArr.
                items(dirFtpFileArr.size) {
                    // Each row is 50dp tall with a 2dp inset and takes its outline from
                    // LocalDevelAttr's border; the button inside fills the row's height.
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .padding(2.dp)
                        .border(LocalDevelAttr.current.border),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically) {
                        // Any entry not reported as a file takes the directory branch and calls
                        // onDirectory.
                        if(dirFtpFileArr[it].ftpFile.isFile) {
                            // File buttons take 90% of the row width and show the name plus its
                            // size, so a 1536-byte file reads "name (1.5 KB)".
                            Button(
                                onClick = {
                                    onFile(dirFtpFileArr[it].ftpFile.name)
                                },
                                modifier = Modifier
                                    .fillMaxWidth(0.9f)
                                    .fillMaxHeight(),
                                contentPadding = PaddingValues(1.dp)
                            ) {
                                Text(
                                    text = dirFtpFileArr[it].ftpFile.name + " (${getFileSize(dirFtpFileArr[it].ftpFile.size)})",
                                    fontSize = 16.sp
                                )
                            }
                        } else {
                            // Directory buttons are narrower, at 70% of the row width, and show
                            // the name with no size.
                            Button(
                                onClick = {
                                    onDirectory(dirFtpFileArr[it].ftpFile.name)
                                },
                                modifier = Modifier
                                    .fillMaxWidth(0.7f)
                                    .fillMaxHeight(),
                                contentPadding = PaddingValues(1.dp)
                            ) {
                                Text(
                                    text = dirFtpFileArr[it].ftpFile.name,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    }
                }
            } else {
                // An empty listing shows a single message row instead of an empty list.
                items(1) {
                    Text("No File or Directory exists.", fontSize = 28.sp)
                }
            }
        }
    }
}
/**
 * Shows the error text and calls onRetry when the button is pressed. By default that does nothing.
 */
@Composable
fun DownloadDirFailScreen(errorMessage: String, onRetry: () -> Unit = { }) {
    // A 2dp inset, then a full-size bordered column that centres the two lines of text and the
    // button.
    Box(modifier = Modifier
        .fillMaxSize()
        .padding(2.dp),
        contentAlignment = Alignment.Center) {
        Column(modifier = Modifier
            .fillMaxSize()
            .border(1.dp, Color.Black, RectangleShape),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = "download error!!")
            Text(text = "error : ${errorMessage}")
            // The button only calls onRetry; any new download and the change of state come from
            // the caller.
            Button(onClick = {
                onRetry()
            }) {
                Text("retry")
            }
        }
    }
}
