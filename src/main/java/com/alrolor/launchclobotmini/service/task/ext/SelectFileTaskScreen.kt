/*
 * Shows the outcome of listing a remote FTP directory: either a scrollable list of entries or an
 * error panel with a retry button. Each entry becomes a button that passes only the entry's name
 * to onFile or onDirectory, so the caller decides what to fetch or open next. File rows also show
 * a size formatted by getFileSize in 1024-based units.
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
import androidx.compose.foundation.layout.width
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

import java.text.DecimalFormat

import kotlin.math.log10
import kotlin.math.pow

import org.apache.commons.net.ftp.FTPFile

/**
 * Turns a byte count into a short label. A zero or negative size returns "0" with no unit, which
 * also avoids taking log10 of a non-positive number.
 */
fun getFileSize(size: Long): String {
    if (size <= 0) return "0"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    // This is the floor of log base 1024, which picks the unit. For example, 1536 gives
    // log10(1536)/log10(1024) ≈ 1.058, so the index is 1; then 1536/1024 = 1.5 is shown as "1.5
    // KB".
    val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
    // The pattern keeps at most one decimal digit and adds thousands separators, so 1023 bytes
    // prints as "1,023 B" and 1000000 prints as "976.6 KB".
    return DecimalFormat("#,##0.#").format(
        size / 1024.0.pow(digitGroups.toDouble())
    ).toString() + " " + units[digitGroups]
}

/**
 * Draws one full-width row per array entry inside a bordered box. The callbacks default to no-ops,
 * so the list still renders without handlers.
 */
@Composable
fun DownloadSuccessScreen(ftpFileArr: Array<FTPFile>, onDirectory: (String) -> Unit = {},
                          onFile: (String) -> Unit = {}) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .fillMaxSize()
            .padding(2.dp)
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .border(1.dp, Color.Black, RectangleShape),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // An empty array shows a single "No Files" item in place of rows.
            if (ftpFileArr.isNotEmpty()) {
                items(ftpFileArr.size) { idx->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp)
                            .padding(2.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Any entry for which isFile is false, such as a directory, takes the else
                        // branch and goes to onDirectory.
                        if (ftpFileArr[idx].isFile) {
                            // File buttons take 90% of the row width and show the size. Directory
                            // buttons have a fixed width of 200dp and show only the name.
                            Button(
                                onClick = { onFile(ftpFileArr[idx].name) },
                                modifier = Modifier
                                    .fillMaxWidth(0.9f)
                                    .fillMaxHeight(),
                                contentPadding = PaddingValues(1.dp)
                            ) {
                                Text(ftpFileArr[idx].name + " (${getFileSize(ftpFileArr[idx].size)})", fontSize = 16.sp)
                            }
                        }
                        else {
                            Button(
                                onClick = { onDirectory(ftpFileArr[idx].name) },
                                modifier = Modifier
                                    .width(200.dp)
                                    .fillMaxHeight(),
                                contentPadding = PaddingValues(1.dp)
                            ) {
                                Text(ftpFileArr[idx].name, fontSize = 16.sp)
                            }
                        }

                    }
                }
            } else {
                items(1, itemContent = {
                    Text("No Files")
                })
            }
        }
    }
}

/**
 * Shows the error text and leaves the actual retry work to the caller through onRetry, which
 * defaults to doing nothing.
 */
@Composable
fun DownloadFailScreen(errorMessage:String, onRetry: () -> Unit = {}) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .fillMaxSize()
            .padding(2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .border(1.dp, Color.Black, RectangleShape),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("download error!!")
            Text("error : $errorMessage")
            Button(onClick = { onRetry() }) {
                Text("Retry")
            }
        }
    }
}
