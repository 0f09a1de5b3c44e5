/*
 * Lists the .apk files in a site's remote apk folder and maps each result onto a SelectApk screen
 * state. Aborts and errors show DownloadFail with back and retry actions; success lists the files,
 * and picking one downloads it locally.
 */
package com.alrolor.launchclobotmini.service.task.ext

import android.os.Environment
import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut

class ViewApkDirTask(private val _siteName : String) : ViewDirTask() {

    override fun onBegin(mainViewModel: MainViewModel) {
        // Set before the listing starts, so the screen shows progress until one of the callbacks
        // replaces it.
        mainViewModel.screenOut = ScreenOut.SelectApk(ScreenOut.SelectApk.Downloading)
        val dirRemotePath = "mini/tm/${_siteName}/apk"

        downloadDir(mainViewModel, dirRemotePath, false,
            { file -> file.ftpFile.name.endsWith(".apk", true)},
            { mainViewModel.screenOut = ScreenOut.SelectApk(
                ScreenOut.SelectApk.DownloadFail("user abort", {onBack(mainViewModel)}, {onRetry(mainViewModel)})
            )},
            { files ->
                mainViewModel.screenOut = ScreenOut.SelectApk(
                    ScreenOut.SelectApk.DownloadSuccess(files, {onBack(mainViewModel)}) { fileName ->
                        val remoteFile = "$dirRemotePath/$fileName"
                        // Every chosen file is saved to this same path, so a later pick overwrites
                        // the earlier download.
                        val localPath = "${Environment.getExternalStorageDirectory()}/mini/tm.apk"
                        downloadFile(mainViewModel, remoteFile, localPath)
                    }
                )
            },
            { msg ->
                mainViewModel.screenOut = ScreenOut.SelectApk(
                    ScreenOut.SelectApk.DownloadFail(msg, {onBack(mainViewModel)}, {onRetry(mainViewModel)})
                )
            }
        )
    }

    private fun onBack(mainViewModel: MainViewModel) {
        mainViewModel.task = ViewSiteDirTask()
    }

    private fun onRetry(mainViewModel: MainViewModel) {
        // Retrying installs a fresh task for the same site rather than reusing this instance.
        mainViewModel.task = ViewApkDirTask(_siteName)
    }


}
