/*
 * Base task with empty onBegin and onEnd hooks, each given the MainViewModel.
 */
package com.alrolor.launchclobotmini.service.task

import com.alrolor.launchclobotmini.service.MainViewModel

open class Task {

    open fun onBegin(mainViewModel: MainViewModel) {

    }

    open fun onEnd(mainViewModel: MainViewModel) {

    }
}
