/*
 * Lists the APK files in the remote "mini/launcher" directory, shows them for selection and
 * downloads the chosen one to local storage. Each outcome is shown by replacing
 * mainViewModel.screenOut, and back or retry hands control to a new task.
 */
package com.alrolor.launchclobotmini.service.task.ext

import android.os.Environment
import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut

class UpdateLauncherTask : SelectFileTask() {

    override fun onBegin(mainViewModel: MainViewModel) {
        // The downloading state is shown before the listing starts.
        mainViewModel.screenOut = ScreenOut.SelectLauncher(ScreenOut.SelectLauncher.Downloading)

        downloadDir(
            mainViewModel,
            "mini/launcher",
            { it.name.endsWith(".apk", true) },
            { mainViewModel.screenOut = ScreenOut.SelectLauncher(ScreenOut.SelectLauncher.DownloadFail("user abort", { onBack(mainViewModel) }, { onRetry(mainViewModel) })) },
            { files -> mainViewModel.screenOut = ScreenOut.SelectLauncher(ScreenOut.SelectLauncher.DownloadSuccess(files, { onBack(mainViewModel) }, { fileName ->
                val remoteFilePath= "mini/launcher" + "/" + fileName
                // Every selected file goes to the same local path, whatever its remote name.
                val localFilePath = Environment.getExternalStorageDirectory().toString() + "/mini/update.apk"
                downloadFile(mainViewModel, remoteFilePath, localFilePath)
            })) },
            { mainViewModel.screenOut = ScreenOut.SelectLauncher(ScreenOut.SelectLauncher.DownloadFail(it, { onBack(mainViewModel) }, { onRetry(mainViewModel) })) }
        )
    }

    private fun onBack(mainViewModel: MainViewModel) {
        mainViewModel.task = SelectSiteTask()
    }

    private fun onRetry(mainViewModel: MainViewModel) {
        // Retry assigns a new instance of this task rather than calling onBegin again on this one.
        mainViewModel.task = UpdateLauncherTask()
    }
}
