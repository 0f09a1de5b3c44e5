/*
 * Models each screen the UI can be told to show as a sealed hierarchy, most states carrying the
 * data to draw plus the lambdas its actions call. Screens that wait on a directory listing nest
 * their own sealed SubScreenOut with Downloading, DownloadSuccess and DownloadFail variants. An
 * exhaustive when must therefore handle the loading, result and error case for each of those
 * screens.
 */
package com.alrolor.launchclobotmini.service

import com.alrolor.launchclobotmini.system.DirDownloader

sealed class ScreenOut {

    /**
     * Holds no data or callbacks, and as an object it is one shared instance.
     */
    object Hide : ScreenOut()

    // home
    class Home(
        val installAuto: () -> Unit,
        val installManual: () -> Unit,
        val updateLauncher: () -> Unit,
        val exit: () -> Unit,
    ) : ScreenOut()

    class SelectSite(val subScreenOut: SubScreenOut) : ScreenOut() {
        sealed class SubScreenOut
        /**
         * Each parent has its own Downloading object, so SelectSite.Downloading and
         * SelectApk.Downloading are different values.
         */
        object Downloading : SubScreenOut()
        /**
         * As a plain class it compares by identity, so two states with the same listing are never
         * equal.
         */
        class DownloadSuccess(
            val dirFtpFileArr: Array<DirDownloader.DirFtpFile>,
            val onBack: () -> Unit,
            val onDownloadDir: (String) -> Unit,
        ) : SubScreenOut()

        class DownloadFail(
            val errorMessage: String,
            val onBack: () -> Unit,
            val onRetry: () -> Unit
        ) : SubScreenOut()
    }

    class SelectApkOrResource(
        val siteName: String,
        val onBack: () -> Unit,
        val onApk: () -> Unit,
        val onResource: () -> Unit
    ) : ScreenOut()

    class SelectApk(val subScreenOut: SubScreenOut) : ScreenOut() {
        sealed class SubScreenOut
        object Downloading : SubScreenOut()
        class DownloadSuccess(
            val dirFtpFileArr: Array<DirDownloader.DirFtpFile>,
            val onBack: () -> Unit,
            val onDownloadFile: (String) -> Unit
        ) : SubScreenOut()

        class DownloadFail(
            val errorMessage: String,
            val onBack: () -> Unit,
            val onRetry: () -> Unit
        ) : SubScreenOut()
    }

    class ViewResourceDir(
        val siteName: String,
        val subScreenOut: SubScreenOut
    ) : ScreenOut() {
        /**
         * As a data class it gets equals and copy, and its equality also depends on DirFtpFile's
         * own equals.
         */
        data class FileDownloadResult(
            val dirFtpFile: DirDownloader.DirFtpFile,
            val result: Int
        )

        sealed class SubScreenOut
        object Downloading : SubScreenOut()
        /**
         * Unlike the other DownloadSuccess variants, onDownload takes no String argument, so no
         * chosen name is passed back through it.
         */
        class DownloadSuccess(
            val totalSize: Long,
            val fileDownloadResultArr: Array<FileDownloadResult>,
            val onBack: () -> Unit,
            val onDownload: () -> Unit
        ) : SubScreenOut()

        class DownloadFail(
            val errorMessage: String,
            val onBack: () -> Unit,
            val onRetry: () -> Unit
        ) : SubScreenOut()
    }

    class ViewLauncherDir(val subScreenOut: SubScreenOut) : ScreenOut() {
        sealed class SubScreenOut
        object Downloading : SubScreenOut()
        class DownloadSuccess(
            val dirFtpFileArr: Array<DirDownloader.DirFtpFile>,
            val onBack: () -> Unit,
            val onDownload: (String) -> Unit
        ) : SubScreenOut()

        class DownloadFail(
            val errorMessage: String,
            val onBack: () -> Unit,
            val onRetry: () -> Unit
        ) : SubScreenOut()
    }

    class InstallAuto(
        val code: String,
        val onBack: () -> Unit,
        val onInstall: () -> Unit,
        val onChange: () -> Unit
    ) : ScreenOut()
}
