/*
 * Install-auto task: onBegin publishes an InstallAuto screen built from the current code and wired
 * to three private handlers. Back returns to HomeTask. Install builds a download URL and a local
 * target path and hands both to downloadFile. Change opens a code popup.
 */
package com.alrolor.launchclobotmini.service.task.ext

import android.os.Environment

import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.PopupOut
import com.alrolor.launchclobotmini.service.ScreenOut

class InstallAutoTask: ViewDirTask() {

    override fun onBegin(mainViewModel: MainViewModel) {
        mainViewModel.screenOut = ScreenOut.InstallAuto(
            code = mainViewModel.code,
            onBack = {
                onBack(mainViewModel)
            },
            onInstall = {
                onInstall(mainViewModel)
            },
            onChange = {
                onChange(mainViewModel)
            }
        )
    }

    private fun onBack(mainViewModel: MainViewModel) {
        mainViewModel.task = HomeTask()
    }

    private fun onInstall(mainViewModel: MainViewModel) {
        // For example, code "abc" gives "./mini/tm/abc/update.apk".
        val urlForDownload = "./mini/tm/${mainViewModel.code}/update.apk"
        val downloadPath = Environment.getExternalStorageDirectory().toString() + "/mini/tm.apk"
        downloadFile(mainViewModel, urlForDownload, downloadPath)
    }

    private fun onChange(mainViewModel: MainViewModel) {
        mainViewModel.popupOut = PopupOut.ChangeCode(
            mainViewModel.code,
            { newCode ->
                mainViewModel.code = newCode
                mainViewModel.popupOut = PopupOut.Hide
                // The screen was built with the old code string, so onBegin rebuilds it to show
                // the new one.
                onBegin(mainViewModel)
            },
            {
                mainViewModel.popupOut = PopupOut.Hide
            }
        )
    }
}
