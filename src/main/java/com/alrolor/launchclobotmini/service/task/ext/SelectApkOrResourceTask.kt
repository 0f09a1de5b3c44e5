/*
 * Shows a choice between a site's APK and resource directories, then hands control to the task
 * that matches the user's pick.
 */
package com.alrolor.launchclobotmini.service.task.ext

import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut
import com.alrolor.launchclobotmini.service.task.Task

class SelectApkOrResourceTask(private val _siteName: String) : Task() {
    override fun onBegin(mainViewModel: MainViewModel) {
        // Each callback only replaces mainViewModel's task, and the APK and resource choices carry
        // _siteName forward.
        mainViewModel.screenOut = ScreenOut.SelectApkOrResource(
            _siteName,
            onBack = { onBack(mainViewModel) },
            onApk = { onApk(mainViewModel) },
            onResource = { onResource(mainViewModel) }
        )
    }

    /**
     * Back is the only choice that does not pass _siteName on.
     */
    private fun onBack(mainViewModel: MainViewModel) {
        mainViewModel.task = ViewSiteDirTask()
    }

    private fun onApk(mainViewModel: MainViewModel) {
        mainViewModel.task = ViewApkDirTask(_siteName)
    }

    private fun onResource(mainViewModel: MainViewModel) {
        mainViewModel.task = ViewResourceDirTask(_siteName)
    }
}
