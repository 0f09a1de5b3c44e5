/*
 * Holds the app's current screen task, the Compose state for the screen and popup overlays, and a
 * saved code, and starts and cancels download jobs. `init` must run first: it stores the activity,
 * loads the code from shared preferences and switches to `HomeTask` when no task is set yet.
 * `setTask` always ends the old task before beginning the new one. Each download method collects a
 * flow in `viewModelScope`, keeps its `Job` for the matching abort method and reports results
 * through callbacks. `installFile` hands a downloaded APK to the system installer through a
 * `FileProvider` URI.
 */
package com.alrolor.launchclobotmini.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alrolor.launchclobotmini.service.task.EmptyTask
import com.alrolor.launchclobotmini.service.task.Task
import com.alrolor.launchclobotmini.service.task.ext.HomeTask
import com.alrolor.launchclobotmini.system.DirDownloader
import com.alrolor.launchclobotmini.system.FileDownloader
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.apache.commons.net.ftp.FTP
import timber.log.Timber

class MainViewModel : ViewModel() {
    /**
     * Set only by `init`; every method that uses the activity or shared preferences requires
     * `init` to have run first.
     */
    private lateinit var _activity: Activity
    var task: Task
        get() = _task
        /**
         * The setter is renamed on the JVM because its default name would clash with the explicit
         * `setTask(Task)` below. It still routes through `setTask`, so the end/begin hooks run on
         * assignment too.
         */
        @JvmName("assignTask") set(value) = setTask(value)
    private var _task: Task = EmptyTask()

    /**
     * Backed by `mutableStateOf` so Compose readers of `screenOut` and `popupOut` recompose when
     * these values change.
     */
    private val _screenOutState: MutableState<ScreenOut> = mutableStateOf(ScreenOut.Hide)
    private val _popupOutState: MutableState<PopupOut> = mutableStateOf(PopupOut.Hide)

    private var _code: String = ""

    fun init(activity: Activity) {
        _activity = activity

        _code = "${_activity.getSharedPreferences("LaunchAlrolorMini", Context.MODE_PRIVATE)?.getString("code", "")}"

        // Only the first `init` installs `HomeTask`, so a later `init` with a new activity keeps
        // the current task.
        if (_task is EmptyTask) setTask(HomeTask())
    }

    fun setTask(task: Task) {
        // On the first call the task being ended is the initial `EmptyTask`.
        _task.onEnd(this)
        _task = task
        _task.onBegin(this)
    }

    var screenOut: ScreenOut
        get() = _screenOutState.value
        set(value) {
            _screenOutState.value = value
        }

    var popupOut: PopupOut
        get() = _popupOutState.value
        set(value) {
            _popupOutState.value = value
        }

    /****************************************************************************
     download 폴더의 파일/디렉토리 목록 받아오기
     ****************************************************************************/
    private lateinit var _downloadDirJob: Job
    private lateinit var _downloadDirRemotePath: String

    fun downloadDir(
        dirRemotePath: String,
        isRecursive: Boolean,
        onDownloading: () -> Unit,
        onSuccess: (totalSize: Long, dirFtpFileArr: Array<DirDownloader.DirFtpFile>) -> Unit,
        onFail: (message: String) -> Unit
    ) {
        _downloadDirRemotePath = dirRemotePath
        onDownloading()

        val dirDownloader = DirDownloader()
        // `launchIn` returns the collecting `Job`; it runs in `viewModelScope`, so it is cancelled
        // when the ViewModel is cleared.
        _downloadDirJob = dirDownloader
            .download("files.example", FTP.DEFAULT_PORT, _downloadDirRemotePath, isRecursive)
            .onEach {
                // Any emitted result that is neither `Success` nor `Fail` is dropped without a
                // callback.
                if (it is DirDownloader.Result.Success) {
                    onSuccess(it.totalSize, it.dirFtpFileArr)
                }
                else if (it is DirDownloader.Result.Fail) {
                    onFail(it.message)
                }
            }
            .launchIn(viewModelScope)
    }

    fun abortDownloadDir() {
        // `_downloadDirJob` is lateinit, so this must only be called after `downloadDir` has
        // started a job.
        if (_downloadDirJob.isActive) {
            _downloadDirJob.cancel()
        }
    }

    /****************************************************************************
     download 폴더의 파일 다운받기
     ****************************************************************************/
    private lateinit var _downloadFileJob: Job
    private lateinit var _downloadFileRemotePath: String
    private lateinit var _downloadFileLocalPath: String

    fun downloadFile(
        remotePath: String,
        localPath: String,
        onResult: (result: FileDownloader.Result) -> Unit
    ) {
        _downloadFileRemotePath = remotePath
        _downloadFileLocalPath = localPath

        val fileDownloader = FileDownloader()
        _downloadFileJob = fileDownloader
            .download(
                "http://files.example",
                8088,
                _downloadFileRemotePath,
                _downloadFileLocalPath
            )
            .onEach {
                // Unlike `downloadDir`, every emitted result is forwarded unfiltered, leaving the
                // caller to tell the result kinds apart.
                onResult(it)
            }
            .launchIn(viewModelScope)
    }

    fun abortDownloadFile() {
        // Requires an earlier `downloadFile` call, because `_downloadFileJob` is lateinit.
        if (_downloadFileJob.isActive) {
            _downloadFileJob.cancel()
        }
    }

    /****************************************************************************
     download 폴더의 apk 설치하기
     ****************************************************************************/
    fun installFile(filePath: String) {
        val newApp = File(filePath)
        var uri: Uri? = null
        try {
            // `getUriForFile` throws `IllegalArgumentException` when the file lies outside the
            // provider's configured paths. In that case `uri` stays null and no installer is
            // launched.
            uri = FileProvider.getUriForFile(_activity, "com.alrolor.launchclobotmini.provider", newApp)
        } catch (e: IllegalArgumentException) {
            Timber.e("The file can't be shared: $newApp")
        }

        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // Assigning `flags` replaces any existing flags. The read grant is then added so the
            // installer can open the content URI.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                _activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /****************************************************************************
     download 폴더의 파일들 한번에 다운받기
     ****************************************************************************/
    private lateinit var _downloadFilesJob: Job
    private lateinit var _downloadFilesRemoteDir: String
    private lateinit var _downloadFilesLocalDir: String

    fun downloadFileList(
        remoteDir: String,
        totalSize: Long,
        fileDirArr: Array<String>,
        localDir: String,
        onResult: (result: FileDownloader.Result) -> Unit
    ) {
        _downloadFilesRemoteDir = remoteDir
        _downloadFilesLocalDir = localDir

        val fileDownloader = FileDownloader()
        // Uses the overload that takes a total size and a list of entries under `remoteDir`. Each
        // result is forwarded to `onResult` as it arrives.
        _downloadFilesJob = fileDownloader
            .download(
                "http://files.example",
                8088,
                _downloadFilesRemoteDir,
                totalSize,
                fileDirArr,
                _downloadFilesLocalDir
            )
            .onEach {
                onResult(it)
            }
            .launchIn(viewModelScope)
    }

    fun abortDownloadFiles() {
        // Requires an earlier `downloadFileList` call, because `_downloadFilesJob` is lateinit.
        if (_downloadFilesJob.isActive) {
            _downloadFilesJob.cancel()
        }
    }

    /****************************************************************************
     기타
     ****************************************************************************/
    var code: String
        get() = _code
        set(value) {
            // Updates memory first, then persists under the same preferences name and key that
            // `init` reads, so the value survives a restart. `apply` writes asynchronously.
            _code = value
            /*******************************************
            Shared Preferences 코드 저장
             *******************************************/
            val editor = _activity.getSharedPreferences("LaunchAlrolorMini", Context.MODE_PRIVATE).edit()
            editor.putString("code", _code)
            editor.apply()
        }

    fun exitApp() {
        // Finishes the activity and also removes its task from the recent-apps list.
        _activity.finishAndRemoveTask()
    }
}
