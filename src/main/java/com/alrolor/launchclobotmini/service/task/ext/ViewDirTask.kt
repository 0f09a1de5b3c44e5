package com.alrolor.launchclobotmini.service.task.ext

import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.PopupOut
import com.alrolor.launchclobotmini.service.task.Task
import com.alrolor.launchclobotmini.system.DirDownloader
import com.alrolor.launchclobotmini.system.FileDownloader.Result

/**
 * Wraps MainViewModel download calls and turns their callbacks into PopupOut values assigned to
 * the view model, so the popup follows each download stage. downloadFile and downloadFileList
 * store the view model in _mainViewModel before starting, and the private handlers read it from
 * there.
 */
open class ViewDirTask : Task() {
    /**
     * Set by downloadFile and downloadFileList; downloadDir uses its parameter and leaves it
     * unset, and reading it before either call throws UninitializedPropertyAccessException.
     */
    private lateinit var _mainViewModel: MainViewModel

    /**
     * Lists a remote directory, keeps a progress popup up while it runs, and hides it before
     * calling onSuccess, onFail or onCancel.
     */
    fun downloadDir(
        mainViewModel: MainViewModel,
        dirRemotePath: String,
        isRecursive: Boolean,
        onFilter: (item: DirDownloader.DirFtpFile) -> Boolean,
        onCancel: () -> Unit,
        onSuccess: (dirFtpFileArr: Array<DirDownloader.DirFtpFile>) -> Unit,
        onFail: (errorMessage: String) -> Unit
    ) {
        // Cancel aborts the directory download, then hides the popup, then calls the caller's
        // onCancel; totalSize from the success callback is not passed on.
        mainViewModel.downloadDir(
            dirRemotePath,
            isRecursive,
            onDownloading = {
                mainViewModel.popupOut =
                    PopupOut.DownloadDir(
                        PopupOut.DownloadDir.Downloading(
                            dirRemotePath,
                            onCancel = {
                                mainViewModel.abortDownloadDir()
                                mainViewModel.popupOut = PopupOut.Hide

                                onCancel()
                            },
                        )
                    )
            },
            onSuccess = { totalSize, dirFtpFileArr ->
                val newArr = arrayListOf<DirDownloader.DirFtpFile>()
                dirFtpFileArr.forEach {
                    // Order is kept: for entries a, b, c where only b and c pass, onSuccess gets
                    // [b, c], and an empty array if none pass.
                    if(onFilter(it)) {
                        newArr.add(it)
                    }
                }

                mainViewModel.popupOut = PopupOut.Hide
                onSuccess(newArr.toTypedArray())
            },
            onFail = {
                mainViewModel.popupOut = PopupOut.Hide
                onFail(it)
            },
        )
    }

    /**
     * A sub Success changes no popup here, leaving the overall Result.Success to choose one.
     */
    private fun onDownloadFileDownloadFile(file: Result.DownloadFile) {
        when (val subResult = file.subResult) {
            is Result.DownloadFile.Downloading -> {
                _mainViewModel.popupOut =
                    PopupOut.DownloadFile(
                        PopupOut.DownloadFile.Downloading(
                            subResult.progressMessage,
                        ) { onCancelDownload { _mainViewModel.abortDownloadFile() } }
                    )
            }

            is Result.DownloadFile.Success -> {

            }

            is Result.DownloadFile.Fail -> {
                // The error text appears in a Downloading popup whose cancel runs the same
                // abort-then-Fail sequence as during progress.
                _mainViewModel.popupOut =
                    PopupOut.DownloadFile(
                        PopupOut.DownloadFile.Downloading(
                            subResult.errorMessage
                        ) { onCancelDownload { _mainViewModel.abortDownloadFile() } }
                    )
            }
        }
    }

    private fun onDownloadFileSuccess(remotePath: String, localPath: String, successCount: Int) {
        // Exactly one successful file offers to install the local copy; any other count, zero
        // included, shows an alert naming the remote path.
        if (successCount == 1) {
            _mainViewModel.popupOut = PopupOut.QuestionAlert(
                "$remotePath download complete.",
                "Install it?",
                onYes = {
                    _mainViewModel.popupOut = PopupOut.Hide

                    _mainViewModel.installFile(localPath)
                },
                onNo = {
                    _mainViewModel.popupOut = PopupOut.Hide
                },
            )
        } else {
            _mainViewModel.popupOut = PopupOut.Alert(
                "$remotePath download fail.",
                onOk = {
                    _mainViewModel.popupOut = PopupOut.Hide
                },
            )
        }
    }

    /**
     * Used by both download methods and by onCancelDownload, so a user cancel and a reported
     * failure end in the same popup.
     */
    private fun onDownloadFileFail(errorMessage: String) {
        _mainViewModel.popupOut =
            PopupOut.DownloadFile(
                PopupOut.DownloadFile.Fail(
                    errorMessage,
                    onOk = {
                        _mainViewModel.popupOut = PopupOut.Hide
                    },
                )
            )
    }

    /**
     * Cancel in the progress popup stops the running download and shows the Fail popup.
     */
    private fun onCancelDownload(abort: () -> Unit) {
        abort()
        // Runs after abort() so this popup replaces the progress popup.
        onDownloadFileFail("user abort")
    }

    fun downloadFile(mainViewModel: MainViewModel, remotePath: String, localPath: String) {
        // Set before starting because the callback handlers read _mainViewModel.
        _mainViewModel = mainViewModel

        mainViewModel.downloadFile(
            remotePath,
            localPath
        ) {
            // Result.Downloading is ignored; progress shows only through Result.DownloadFile
            // sub-results.
            when (it) {
                is Result.Downloading -> {

                }

                is Result.DownloadFile -> {
                    onDownloadFileDownloadFile(it)
                }

                is Result.Success -> {
                    onDownloadFileSuccess(remotePath, localPath, it.successCount)
                }

                is Result.Fail -> {
                    onDownloadFileFail(it.errorMessage)
                }
            }
        }
    }

    private fun onDownloadFileListSuccess(successCount: Int, totalCount: Int) {
        // Lists the lines gathered in _logList since downloadFileList last cleared it, in arrival
        // order.
        _mainViewModel.popupOut = PopupOut.DownloadFile(
            PopupOut.DownloadFile.Success(
                _logList.toTypedArray(),
                onOk = {
                    _mainViewModel.popupOut = PopupOut.Hide
                },
            )
        )
    }

    /**
     * Holds lines like "path ok" or "path fail"; shared by calls on the same instance.
     */
    private val _logList = mutableListOf<String>()

    private fun onDownloadFileListDownloadFile(file: Result.DownloadFile, onFileResult: (index: Int, isSuccess: Boolean) -> Unit) {
        when(val subResult = file.subResult) {
            is Result.DownloadFile.Downloading -> {
                // Shows remote path, local path and progress on three lines; cancel aborts the
                // whole list.
                _mainViewModel.popupOut = PopupOut.DownloadFile(
                    PopupOut.DownloadFile.Downloading(
                        "remotePath: ${subResult.remotePath}\nlocalPath: ${subResult.localPath}\n${subResult.progressMessage}"
                    ) { onCancelDownload { _mainViewModel.abortDownloadFiles() } }
                )
            }

            is Result.DownloadFile.Success -> {
                _logList.add("${subResult.remotePath} ok")
                // Logs first, then reports the sub-result's index, with true here and false below.
                onFileResult(subResult.index, true)
            }

            is Result.DownloadFile.Fail -> {
                _logList.add("${subResult.remotePath} fail")
                onFileResult(subResult.index, false)
            }
        }
    }

    /**
     * Downloads several files from remoteDir into localDir and ends with a popup listing each
     * outcome; onFileResult defaults to doing nothing.
     */
    fun downloadFileList(
        mainViewModel: MainViewModel,
        remoteDir: String,
        totalSize: Long,
        fileDirArr: Array<String>,
        localDir: String,
        onFileResult: (index: Int, isSuccess: Boolean) -> Unit = { _: Int, _: Boolean ->  }
    ) {
        _mainViewModel = mainViewModel

        // Drops lines from an earlier run so the final popup shows only this one.
        _logList.clear()

        mainViewModel.downloadFileList(
            remoteDir, totalSize, fileDirArr, localDir
        ) {
            when (it) {
                is Result.Downloading -> {

                }

                is Result.DownloadFile -> {
                    onDownloadFileListDownloadFile(it, onFileResult)
                }

                is Result.Success -> {
                    onDownloadFileListSuccess(it.successCount, fileDirArr.size)
                }

                is Result.Fail -> {
                    // An overall failure reuses the single-file Fail popup.
                    onDownloadFileFail(it.errorMessage)
                }
            }
        }
    }
}
