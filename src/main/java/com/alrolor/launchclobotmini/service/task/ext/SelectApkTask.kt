/*
 * Lets the user pick an APK for one site from a remote directory and download it to the device.
 * onBegin first shows a downloading state, then lists the directory through downloadDir, whose
 * callbacks each replace mainViewModel.screenOut with a failure or success screen. Back and retry
 * both work by assigning a new task to mainViewModel.task.
 */
package com.alrolor.launchclobotmini.service.task.ext

import android.os.Environment
import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut

class SelectApkTask(
    private val _siteName: String
) : SelectFileTask() {
    override fun onBegin(mainViewModel: MainViewModel) {
        mainViewModel.screenOut = ScreenOut.SelectApk(
            ScreenOut.SelectApk.Downloading
        )
        val dirRemotePath = "mini/tm/$_siteName/apk"
        // The name filter ignores case, so "App.APK" is kept and "app.apk.txt" is dropped.
        downloadDir(
            mainViewModel,
            dirRemotePath,
            { it.name.endsWith(".apk", true) },
            {
                mainViewModel.screenOut = ScreenOut.SelectApk(
                    ScreenOut.SelectApk.DownloadFail("user abort",
                        { onBack(mainViewModel) },
                        { onRetry(mainViewModel) }
                    )
                )
            },
            {
                mainViewModel.screenOut = ScreenOut.SelectApk(
                    ScreenOut.SelectApk.DownloadSuccess(
                        it,
                        { onBack(mainViewModel) },
                        {
                            // Here `it` is the file name the user picked, which shadows the list
                            // passed to the success callback.
                            val remotePath = "$dirRemotePath/$it"
                            // Every pick goes to the same local path, whatever its remote name.
                            val localPath = Environment.getExternalStorageDirectory().toString() + "/mini/tm.apk"
                            downloadFile(mainViewModel, remotePath, localPath)
                        }
                    )
                )
            },
            {
                mainViewModel.screenOut = ScreenOut.SelectApk(
                    ScreenOut.SelectApk.DownloadFail(it,
                        { onBack(mainViewModel) },
                        { onRetry(mainViewModel) }
                    )
                )
            }
        )
    }

    private fun onBack(mainViewModel: MainViewModel) {
        mainViewModel.task = SelectSiteTask()
    }

    private fun onRetry(mainViewModel: MainViewModel) {
        // Retry starts a fresh task for the same site instead of calling onBegin again.
        mainViewModel.task = SelectApkTask(_siteName)
    }

}
