/*
 * Shows the launcher update page in the shared SubScreen frame, driven by
 * viewLauncherDir.subScreenOut. The back action and the body both branch on that property, so one
 * state object decides what is shown and which onBack runs. On success the directory is listed
 * through DownloadDirSuccessScreen, where tapping a file hands its name to onDownload and tapping
 * a directory does nothing. On failure the error is shown with a retry that calls onRetry.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.runtime.Composable
import com.alrolor.launchclobotmini.service.ScreenOut

//*******************************************************************************************************************
// ViewScreen
//*******************************************************************************************************************
@Composable
fun ViewLauncherDirScreen(viewLauncherDir : ScreenOut.ViewLauncherDir) {
    // Back press is ignored while Downloading; only the success and fail states leave through
    // their own onBack.
    SubScreen(
        "Update Launcher",
        onBack = {
            when (viewLauncherDir.subScreenOut) {
                is ScreenOut.ViewLauncherDir.Downloading -> {}
                is ScreenOut.ViewLauncherDir.DownloadSuccess -> viewLauncherDir.subScreenOut.onBack()
                is ScreenOut.ViewLauncherDir.DownloadFail -> viewLauncherDir.subScreenOut.onBack()
            }
        }) {
        // Nothing is drawn in the body while Downloading.
        when (viewLauncherDir.subScreenOut) {
            is ScreenOut.ViewLauncherDir.Downloading -> {
            }

            is ScreenOut.ViewLauncherDir.DownloadSuccess -> ViewLauncherDirDownloadSuccessScreen(
                viewLauncherDir.subScreenOut
            )

            is ScreenOut.ViewLauncherDir.DownloadFail -> ViewLauncherDirDownloadFailScreen(viewLauncherDir.subScreenOut)
        }
    }
}

/**
 * onDownload receives the bare file name from the row, not a path joined with the entry's dir.
 */
@Composable
fun ViewLauncherDirDownloadSuccessScreen(downloadSuccess : ScreenOut.ViewLauncherDir.DownloadSuccess) {
    // Each chosen entry is passed straight through to onDownload.
    DownloadDirSuccessScreen(
        dirFtpFileArr = downloadSuccess.dirFtpFileArr,
        onFile = {
            downloadSuccess.onDownload(it)
        }
    )
}

/**
 * Error text and a retry relay go to DownloadDirFailScreen, with no default callback left in use.
 */
@Composable
fun ViewLauncherDirDownloadFailScreen(downloadFail : ScreenOut.ViewLauncherDir.DownloadFail) {
    // The trailing lambda is the retry action and only relays to onRetry.
    DownloadDirFailScreen(downloadFail.errorMessage) {
        downloadFail.onRetry()
    }
}
