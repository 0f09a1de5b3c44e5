/*
 * Lists the subdirectories of the remote path "mini/tm" and shows them on the site-selection
 * screen as downloading, failed or succeeded. onBegin sets the downloading state, then passes
 * downloadDir a directories-only filter and three callbacks, each of which replaces screenOut.
 * Back, retry and a directory choice each lead to a different next step.
 */
package com.alrolor.launchclobotmini.service.task.ext

import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut

class ViewSiteDirTask : ViewDirTask() {

    override fun onBegin(mainViewModel: MainViewModel) {
        mainViewModel.screenOut = ScreenOut.SelectSite(
            ScreenOut.SelectSite.Downloading
        )
        downloadDir(
            mainViewModel,
            "mini/tm",
            false,
            { ftpFile ->
                ftpFile.ftpFile.isDirectory
            },
            {
                // This callback shows a failure with the fixed message "user abort", with the same
                // back and retry actions as the general failure callback.
                mainViewModel.screenOut = ScreenOut.SelectSite(
                    ScreenOut.SelectSite.DownloadFail(
                        "user abort",
                        {
                            onBack(mainViewModel)
                        },
                        {
                            onRetry(mainViewModel)
                        }
                    )
                )
            },
            { fileList ->
                mainViewModel.screenOut = ScreenOut.SelectSite(
                    ScreenOut.SelectSite.DownloadSuccess(
                        fileList,
                        {
                            onBack(mainViewModel)
                        },
                        { dirName ->
                            onDownloadDir(mainViewModel, dirName)
                        }
                    )
                )
            },
            { message ->
                mainViewModel.screenOut = ScreenOut.SelectSite(
                    ScreenOut.SelectSite.DownloadFail(
                        message,
                        {
                            onBack(mainViewModel)
                        },
                        {
                            onRetry(mainViewModel)
                        }
                    )
                )
            }
        )
    }

    private fun onBack(mainViewModel: MainViewModel) {
        // Going back swaps the view model's current task for a fresh HomeTask instead of restoring
        // this one.
        mainViewModel.task = HomeTask()
    }

    private fun onRetry(mainViewModel: MainViewModel) {
        // Retry restarts from the downloading state and fetches a fresh listing.
        onBegin(mainViewModel)
    }

    private fun onDownloadDir(mainViewModel: MainViewModel, dirName: String) {
        // The chosen directory name is passed on as given, so the next task works within that
        // site.
        mainViewModel.task = SelectApkOrResourceTask(
            dirName
        )
    }
}
