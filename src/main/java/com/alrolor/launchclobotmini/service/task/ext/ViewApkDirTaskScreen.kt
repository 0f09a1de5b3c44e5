/*
 * Shows the manual APK install page in the shared SubScreen frame and picks the body from
 * selectApk.subScreenOut. On success the directory listing goes to DownloadDirSuccessScreen, where
 * tapping a file passes its name to onDownloadFile. On failure the error goes to
 * DownloadDirFailScreen with a retry relay.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.runtime.Composable
import com.alrolor.launchclobotmini.service.ScreenOut

/**
 * Back is ignored while Downloading; only the success and fail states pass it to their own onBack.
 */
@Composable
fun SelectApkScreen(selectApk: ScreenOut.SelectApk) = SubScreen(
    title = "Install Apk Manual",
    onBack = {
        when (val subScreenOut = selectApk.subScreenOut) {
            is ScreenOut.SelectApk.Downloading -> { /*ignore*/ }
            is ScreenOut.SelectApk.DownloadSuccess -> subScreenOut.onBack()
            is ScreenOut.SelectApk.DownloadFail -> subScreenOut.onBack()
        }
    },
) {
    // While Downloading, nothing is drawn under the title. Success lists the directory, and fail
    // shows the error with a retry.
    when (val subScreenOut = selectApk.subScreenOut) {
        is ScreenOut.SelectApk.Downloading -> { /*ignore*/ }
        is ScreenOut.SelectApk.DownloadSuccess -> SelectApkDownloadSuccessScreen(subScreenOut)
        is ScreenOut.SelectApk.DownloadFail -> SelectApkDownloadFailScreen(subScreenOut)
    }
}

/**
 * Only onFile is set, so directory rows keep the default onDirectory and tapping one does nothing.
 */
@Composable
fun SelectApkDownloadSuccessScreen(downloadSuccess: ScreenOut.SelectApk.DownloadSuccess) = DownloadDirSuccessScreen(
    dirFtpFileArr = downloadSuccess.dirFtpFileArr,
    onFile = { downloadSuccess.onDownloadFile(it) },
)

@Composable
fun SelectApkDownloadFailScreen(downloadFail: ScreenOut.SelectApk.DownloadFail) = DownloadDirFailScreen(
    errorMessage = downloadFail.errorMessage,
    onRetry = { downloadFail.onRetry() },
)
