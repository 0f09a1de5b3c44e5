/*
 * Drives a resource-selection screen for one site: it fetches a remote directory listing, shows
 * progress, success or failure through the view model's screen and popup outputs, and on request
 * downloads the listed files and offers to install them. onBegin starts the listing, and its three
 * callbacks lead either to the success screen or to onFail. The retry action in onFail calls
 * onBegin again, so the flow can repeat until the user goes back. onBack hands control to the
 * site-selection task by replacing the view model's task.
 */
package com.alrolor.launchclobotmini.service.task.ext

import android.os.Environment
import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.PopupOut
import com.alrolor.launchclobotmini.service.ScreenOut
import com.alrolor.launchclobotmini.service.task.Task
import com.alrolor.launchclobotmini.system.DirListDownloader

class SelectResourceTask(private val _siteName: String) : Task() {

    override fun onBegin(mainViewModel: MainViewModel){
        mainViewModel.screenOut = ScreenOut.SelectResource(_siteName, ScreenOut.SelectResource.Downloading)
        // The remote path is built from the site name, so site "abc" gives "mini/tm/abc/resource";
        // the same string is later passed to onDownload as the base for file downloads.
        val remoteDir = "mini/tm/$_siteName/resource"
        mainViewModel.downloadDirList(remoteDir,
                {
                    // The first callback shows a progress popup; aborting hides it and routes to
                    // onFail with "user abort", so the screen still offers a retry.
                    mainViewModel.popupOut =
                            PopupOut.DownloadDir(PopupOut.DownloadDir.Downloading(remoteDir, onClickAbort = {
                                mainViewModel.abortDownloadDir()
                                mainViewModel.popupOut = PopupOut.Hide
                                onFail(mainViewModel, "user abort")
                            }))
                },
                {files, arr: Array<DirListDownloader.DirFtpFile> ->
                    mainViewModel.popupOut = PopupOut.Hide
                    // The success screen keeps the listing array, so the download button fetches
                    // exactly the entries that were listed.
                    mainViewModel.screenOut = ScreenOut.SelectResource(_siteName, ScreenOut.SelectResource.DownloadSuccess(files, arr,
                            onBack = {
                                onBack(mainViewModel)
                            },
                            onDownload = {
                        onDownload(mainViewModel, remoteDir, arr)
                    }))
                } ,
                {msg ->
                    mainViewModel.popupOut = PopupOut.Hide
                    onFail(mainViewModel, msg)
                })
    }

    private fun onFail(mainViewModel: MainViewModel, msg: String){
        mainViewModel.screenOut = ScreenOut.SelectResource(_siteName, ScreenOut.SelectResource.DownloadFail(msg,
                onBack = {
                    onBack(mainViewModel)
                },
                onRetry = {
                    onBegin(mainViewModel)
                }))
    }

    private fun onBack(mainViewModel: MainViewModel){
        mainViewModel.task = SelectSiteTask()
    }

    private fun onDownload(mainViewModel: MainViewModel, remoteDir: String, arr: Array<DirListDownloader.DirFtpFile>){
        // Files are saved under the "mini" folder of external storage, and that same folder is
        // later passed to installFile.
        val localDir= Environment.getExternalStorageDirectory().toString() + "/mini"

        val fileAry = ArrayList<String>()
        for(dirFtpFile in arr){
            // Each entry becomes "dir/name"; for example, dir "a" and file "b.png" give "a/b.png".
            fileAry.add("${dirFtpFile.dir}/${dirFtpFile.ftpFile.name}")
        }
        mainViewModel.downloadFileList(remoteDir, fileAry.toTypedArray(), localDir, {remotePath, localPath, message ->
            mainViewModel.popupOut = PopupOut.DownloadFile(PopupOut.DownloadFile.Downloading(remotePath, localPath, message, onClickAbort = {
                mainViewModel.abortDownloadFile()
                mainViewModel.popupOut = PopupOut.DownloadFile(PopupOut.DownloadFile.Fail(
                        remoteDir, localDir, "user abort", {
                    // Aborting replaces the progress popup with a failure popup whose button only
                    // hides it.
                    mainViewModel.popupOut = PopupOut.Hide
                }))
            }))
        }, {
            // On completion the user is asked whether to install; yes hides the popup and installs
            // from localDir, and no only hides it.
            mainViewModel.popupOut = PopupOut.QuestionAlert("$remoteDir download complete.",
                            "Install it?", {
                        mainViewModel.popupOut = PopupOut.Hide
                        mainViewModel.installFile(localDir)
                            }, {
                        mainViewModel.popupOut = PopupOut.Hide
                            })
        }, {
            mainViewModel.popupOut = PopupOut.DownloadFile(PopupOut.DownloadFile.Fail(
                    remoteDir, localDir, it, {
                mainViewModel.popupOut = PopupOut.Hide
            }))
        })

    }

}
