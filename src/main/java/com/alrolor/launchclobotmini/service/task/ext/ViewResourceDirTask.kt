/*
 * Lists a site's resource folder recursively from a remote server, then offers to fetch every
 * listed file into local storage. onBegin shows a Downloading screen and a cancellable popup, and
 * the listing's outcome becomes either a success screen or a fail screen. The success screen holds
 * one row per file, each starting with result 0, plus back and download actions. onDownload then
 * marks each row as its file finishes. All steps talk to the UI only by replacing mainViewModel's
 * screenOut and popupOut.
 */
package com.alrolor.launchclobotmini.service.task.ext

import android.os.Environment
import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.PopupOut
import com.alrolor.launchclobotmini.service.ScreenOut
import com.alrolor.launchclobotmini.system.DirDownloader

class ViewResourceDirTask(private val _siteName : String) : ViewDirTask() {

    //*******************************************************************************************************************
    // Begin
    //*******************************************************************************************************************
    override fun onBegin(mainViewModel : MainViewModel) {
        // Downloading is set before the listing starts; onSuccess and onFail move the screen on.
        mainViewModel.screenOut = ScreenOut.ViewResourceDir(_siteName, ScreenOut.ViewResourceDir.Downloading)
        // For a site named "abc" this gives "mini/tm/abc/resource".
        val remotePath = "mini/tm/" + _siteName + "/resource"
        // The Downloading popup stays until the listing ends; its Cancel shows the fail screen.
        mainViewModel.downloadDir(remotePath,
            isRecursive = true,
            onDownloading = {
                mainViewModel.popupOut = PopupOut.DownloadDir(PopupOut.DownloadDir.Downloading(remotePath) {
                    // The transfer is aborted before the fail screen is shown.
                    mainViewModel.abortDownloadDir()
                    mainViewModel.popupOut = PopupOut.Hide
                    onFail(mainViewModel, "user abort")
                })
            },
            onSuccess = { totalSize, dirFtpFileArr ->
                val downloadResultArr = ArrayList<ScreenOut.ViewResourceDir.FileDownloadResult>()
                dirFtpFileArr.forEach { dirFtpFile ->
                    downloadResultArr.add(
                        ScreenOut.ViewResourceDir.FileDownloadResult(dirFtpFile, 0)
                    )
                }
                mainViewModel.popupOut = PopupOut.Hide
                mainViewModel.screenOut = ScreenOut.ViewResourceDir(_siteName, ScreenOut.ViewResourceDir.DownloadSuccess(
                    totalSize,
                    downloadResultArr.toTypedArray(),
                    { onBack(mainViewModel) },
                    { onDownload(mainViewModel, remotePath, totalSize, dirFtpFileArr) }
                ))
            },
            onFail = {
                mainViewModel.popupOut = PopupOut.Hide
                onFail(mainViewModel, it)
            }
        )
    }

    private fun onBack(mainViewModel: MainViewModel) {
        // Back replaces the running task, so this task's screens stop being driven.
        mainViewModel.task = ViewSiteDirTask()
    }

    /**
     * Retry calls onBegin again, which resets the screen to Downloading and lists the folder anew.
     */
    private fun onFail(mainViewModel: MainViewModel, message: String) {
        mainViewModel.screenOut = ScreenOut.ViewResourceDir(_siteName, ScreenOut.ViewResourceDir.DownloadFail(
            message,
            { onBack(mainViewModel) },
            { onBegin(mainViewModel) }
        ))
    }

    private fun onDownload(mainViewModel: MainViewModel, remoteDir : String,
                           totalSize : Long, dirFtpFileArr : Array<DirDownloader.DirFtpFile>) {
        // Files are saved under a "mini" folder in external storage.
        val downloadDir = "${Environment.getExternalStorageDirectory()}/mini"

        val remoteFileArr = ArrayList<String>()
        // Paths keep the order of dirFtpFileArr, the same order used for the result rows in
        // onSuccess. This lets the callback's index address the matching row.
        dirFtpFileArr.forEach {
            remoteFileArr.add(it.dir + "/" + it.ftpFile.name)
        }

        // totalSize comes from the listing and is not recomputed from the chosen files.
        // Each file's result is shown in its row: 1 for ok, -1 for fail.
        downloadFileList(mainViewModel, remoteDir, totalSize, remoteFileArr.toTypedArray(), downloadDir) { index, isSuccess ->
            val success = (mainViewModel.screenOut as? ScreenOut.ViewResourceDir)?.subScreenOut
                    // If the user has left the success screen, later file results are dropped.
                    as? ScreenOut.ViewResourceDir.DownloadSuccess ?: return@downloadFileList
            // A new array and a new DownloadSuccess are built so that screenOut is set to a
            // different object, not edited in place.
            val resultArr = success.fileDownloadResultArr.copyOf()
            // For example, a failed file at index 2 turns row 2 from 0 to -1.
            resultArr[index] = resultArr[index].copy(result = if (isSuccess) 1 else -1)
            mainViewModel.screenOut = ScreenOut.ViewResourceDir(_siteName, ScreenOut.ViewResourceDir.DownloadSuccess(
                success.totalSize, resultArr, success.onBack, success.onDownload
            ))
        }

    }
}
