/*
 * Home menu task: on begin it publishes a Home screen whose four callbacks swap mainViewModel.task
 * to install, site-directory or launcher-directory tasks, or exit the app.
 */
package com.alrolor.launchclobotmini.service.task.ext

import com.alrolor.launchclobotmini.service.MainViewModel
import com.alrolor.launchclobotmini.service.ScreenOut
import com.alrolor.launchclobotmini.service.task.Task

class HomeTask: Task() {

    override fun onBegin(mainViewModel: MainViewModel) {
        // The lambdas are positional, so their order must match ScreenOut.Home's parameter order.
        mainViewModel.screenOut = ScreenOut.Home(
            {
                mainViewModel.task = InstallAutoTask()
            },
            {
                mainViewModel.task = ViewSiteDirTask()
            },
            {
                mainViewModel.task = ViewLauncherDirTask()
            },
            {
                mainViewModel.exitApp()
            }
        )
    }
}
