/*
 * Lists the remote launcher folder and lets the user download one APK from it. onBegin shows a
 * downloading screen, then hands the listing to the inherited downloadDir and turns each of its
 * outcomes into a ScreenOut state. The callbacks on those screens change the view model's task:
 * back goes to HomeTask, retry starts a new instance of this task, and picking a file calls
 * downloadFile.
 */
package com.alrolor.launchclobotmini.service.task.ext

import android.os.Environment
import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut

class ViewLauncherDirTask: ViewDirTask() {
    override fun onBegin(mainViewModel: MainViewModel) {
        mainViewModel.screenOut =
            ScreenOut.ViewLauncherDir(ScreenOut.ViewLauncherDir.Downloading)

        val dirRemotePath = "mini/launcher"
        // only .apk files are listed
        downloadDir(mainViewModel, dirRemotePath, false, { it.ftpFile.name.endsWith(".apk", ignoreCase = true) }, {
            // The first outcome callback shows the failure screen with the fixed reason "user
            // abort".
            mainViewModel.screenOut =
                ScreenOut.ViewLauncherDir(ScreenOut.ViewLauncherDir.DownloadFail("user abort", onBack = {
                    onBack(mainViewModel)
                }, onRetry = {
                    onRetry(mainViewModel)
                }))
        }, {
                // A chosen name is joined to the folder path, so "a.apk" becomes
                // "mini/launcher/a.apk".
                mainViewModel.screenOut =
                    ScreenOut.ViewLauncherDir(ScreenOut.ViewLauncherDir.DownloadSuccess(
                        it,
                        onBack = {
                            onBack(mainViewModel)
                        },
                        onDownload = { fileName ->
                            onDownload(mainViewModel, "$dirRemotePath/$fileName")
                        }))

        }, {
                mainViewModel.screenOut =
                    ScreenOut.ViewLauncherDir(ScreenOut.ViewLauncherDir.DownloadFail(it, onBack = {
                        onBack(mainViewModel)
                    }, onRetry = {
                        onRetry(mainViewModel)
                    }))
           })
    }

    private fun onBack(mainViewModel: MainViewModel) {
        mainViewModel.task = HomeTask()
    }

    private fun onRetry(mainViewModel: MainViewModel) {
        mainViewModel.task = ViewLauncherDirTask()
    }

    private fun onDownload(mainViewModel: MainViewModel, sourcePath: String) {
        // Whichever file is chosen, it is saved as "mini/update.apk" under external storage.
        val targetPath =
            Environment.getExternalStorageDirectory().toString() + "/mini/update.apk"

        downloadFile(mainViewModel, sourcePath, targetPath)
    }
}
