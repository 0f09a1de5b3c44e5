/*
 * Drives the site-selection screen: it shows a downloading state, asks the inherited downloadDir
 * for entries under "mini/tm", and turns each outcome into a ScreenOut.SelectSite state. Success
 * and failure states carry callbacks: back returns to HomeTask, retry reruns the whole download,
 * and choosing a directory hands its name to SelectApkOrResourceTask.
 */
package com.alrolor.launchclobotmini.service.task.ext

import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut

class SelectSiteTask : SelectFileTask() {

    override fun onBegin(mainViewModel: MainViewModel) {
        // Set before downloadDir is called, so any outcome callback later replaces this state.
        mainViewModel.screenOut = ScreenOut.SelectSite(
            ScreenOut.SelectSite.Downloading
        )

        // Lists only the site directories under the remote root.
        downloadDir(
            mainViewModel,
            "mini/tm",
            { it.isDirectory },
            {
                // The abort case reuses the failure screen with a fixed message, so back and retry
                // behave as for a download error.
                mainViewModel.screenOut = ScreenOut.SelectSite(
                    ScreenOut.SelectSite.DownloadFail(
                        "user abort",
                        { onBack(mainViewModel) },
                        { onRetry(mainViewModel) }
                    )
                )
            },
            {
                mainViewModel.screenOut = ScreenOut.SelectSite(
                    ScreenOut.SelectSite.DownloadSuccess(
                        it,
                        { onBack(mainViewModel) },
                        { dirName -> onDownloadDir(mainViewModel, dirName) }
                    )
                )
            },
            {
                mainViewModel.screenOut = ScreenOut.SelectSite(
                    ScreenOut.SelectSite.DownloadFail(
                        it,
                        { onBack(mainViewModel) },
                        { onRetry(mainViewModel) }
                    )
                )
            }
        )
    }

    private fun onBack(mainViewModel: MainViewModel) {
        mainViewModel.task = HomeTask()
    }

    private fun onRetry(mainViewModel: MainViewModel) {
        // Retry restarts from onBegin, resetting the screen to Downloading and issuing a fresh
        // request.
        onBegin(mainViewModel)
    }

    private fun onDownloadDir(mainViewModel: MainViewModel, dirName: String) {
        mainViewModel.task = SelectApkOrResourceTask(dirName)
    }
}
