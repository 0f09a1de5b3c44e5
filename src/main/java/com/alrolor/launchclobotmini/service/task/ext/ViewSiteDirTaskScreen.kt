/*
 * Renders the Install Manual site-selection screen from a ScreenOut.SelectSite state, drawing
 * inside a SubScreen frame. The state's current subScreenOut decides what shows: an empty body
 * while downloading, a directory list on success, or an error view on failure. Every user action
 * goes back through callbacks that the state carries: a chosen subdirectory to onDownloadDir,
 * retry to onRetry, and back to each variant's onBack. These functions keep no state of their own
 * and redraw whenever a new SelectSite arrives.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.runtime.Composable
import com.alrolor.launchclobotmini.service.ScreenOut

@Composable
fun SelectSiteScreen(selectSite: ScreenOut.SelectSite) {
    // Back presses are ignored while Downloading; only a finished download, successful or failed,
    // passes back to its own onBack.
    SubScreen(
        title = "Install Manual",
        onBack = {
            when (val subScreenOut = selectSite.subScreenOut) {
                is ScreenOut.SelectSite.Downloading -> {

                }
                is ScreenOut.SelectSite.DownloadSuccess -> {
                    subScreenOut.onBack.invoke()
                }
                is ScreenOut.SelectSite.DownloadFail -> {
                    subScreenOut.onBack.invoke()
                }
            }
        },
    ) {
        // Nothing is drawn in the body while Downloading, so the screen stays empty until the
        // state becomes success or failure.
        when (val subScreenOut = selectSite.subScreenOut) {
            is ScreenOut.SelectSite.Downloading -> {
            }
            is ScreenOut.SelectSite.DownloadSuccess -> {
                SelectSiteDownloadSuccessScreen(subScreenOut)
            }
            is ScreenOut.SelectSite.DownloadFail -> {
                SelectSiteDownloadFailScreen(subScreenOut)
            }
        }
    }
}

/**
 * Adapts a success state to the shared directory list, which gets its entries from dirFtpFileArr.
 */
@Composable
fun SelectSiteDownloadSuccessScreen(downloadSuccess: ScreenOut.SelectSite.DownloadSuccess) {
    // The chosen subdirectory name is passed unchanged to onDownloadDir.
    DownloadDirSuccessScreen(
        dirFtpFileArr = downloadSuccess.dirFtpFileArr,
        onDirectory = { subName: String ->
            downloadSuccess.onDownloadDir.invoke(subName)
        },
    )
}


@Composable
fun SelectSiteDownloadFailScreen(downloadFail: ScreenOut.SelectSite.DownloadFail) {
    // The error text is shown exactly as the state gives it, and the retry button only calls back
    // into the state's onRetry.
    DownloadDirFailScreen(
        errorMessage = downloadFail.errorMessage,
        onRetry = { downloadFail.onRetry.invoke() },
    )
}
