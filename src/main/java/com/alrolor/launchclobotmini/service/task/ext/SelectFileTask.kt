/*
 * Wraps the view model's FTP directory listing and file download calls with popup handling. Each
 * call shows a progress popup when it begins, then hides or replaces it on success, failure or
 * cancel. downloadDir runs the listed entries through the caller's predicate before passing them
 * on, while downloadFile handles its outcomes through popups, ending in an install question. All
 * popup state lives in the MainViewModel passed in, so every callback must set the next PopupOut
 * or the previous one stays on screen.
 */
package com.alrolor.launchclobotmini.service.task.ext

import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.PopupOut
import com.alrolor.launchclobotmini.service.task.Task
import org.apache.commons.net.ftp.FTPFile

class SelectFileTask : Task()
{
    /**
     * The caller gets the result through exactly one callback, onSuccess with only the entries
     * onFilter accepts, onFail with the message, or onCancel after an abort.
     */
    fun downloadDir(mainViewModel: MainViewModel,
                    dirRemotePath : String,
                    onFilter : (FTPFile) -> Boolean,
                    onCancel : () -> Unit,
                    onSuccess : (Array<FTPFile?>) -> Unit,
                    onFail : (String) -> Unit)
    {
        mainViewModel.downloadDir(dirRemotePath,

            onBegin =
            {
                mainViewModel.setPopupOut(PopupOut.DownloadDir
                    (PopupOut.DownloadDir.Downloading(dirRemotePath) {
                    // The popup's cancel action aborts the listing and hides the popup before
                    // onCancel runs, so the caller's handler sees no popup left open.
                    mainViewModel.abortDownloadDir()
                    mainViewModel.setPopupOut(PopupOut.Hide)
                    onCancel()
                }))
            },
            onSuccess =
            {
                val files = it.filter { file ->
                    onFilter(file)
                }
                mainViewModel.setPopupOut(PopupOut.Hide)
                onSuccess(files.toTypedArray())
            },
            onFail =
            {
                mainViewModel.setPopupOut(PopupOut.Hide)
                onFail(it)
            })
    }
    /**
     * Returns nothing to the caller, so every outcome is reported to the user by a popup instead.
     */
    fun downloadFile(mainViewModel: MainViewModel,
                     remotePath : String, localPath : String)
    {
        mainViewModel.downloadFile(remotePath, localPath,
            onBegin =
            {
                mainViewModel.setPopupOut(PopupOut.DownloadFile
                    (PopupOut.DownloadFile.Downloading(remotePath, localPath, it) {
                    // Aborting swaps the progress popup for a Fail popup with the text "user
                    // abort", and its dismiss action hides it.
                    mainViewModel.abortDownloadFile()
                    mainViewModel.setPopupOut(
                        PopupOut.DownloadFile(
                            PopupOut.DownloadFile.Fail(remotePath, localPath,
                                "user abort"
                            ) {
                                mainViewModel.setPopupOut(PopupOut.Hide)
                            }
                        )
                    )
                }))
            },
            onSuccess =
            {
                mainViewModel.setPopupOut(
                    PopupOut.QuestionAlert(
                        "$remotePath download complete.",
                        "Install it?",
                        yes = {
                            mainViewModel.setPopupOut(PopupOut.Hide)
                            mainViewModel.installFile(localPath)
                        },
                        no = {
                            mainViewModel.setPopupOut(PopupOut.Hide)
                        }
                    )
                )
            },
            onFail =
            {
                mainViewModel.setPopupOut(
                    PopupOut.DownloadFile(
                        PopupOut.DownloadFile.Fail(remotePath, localPath, it) {
                            // The failure message goes into the same Fail popup used for a user
                            // abort.
                            mainViewModel.setPopupOut(PopupOut.Hide)
                        }
                    )
                )
            })
    }
}
