/*
 * Entry activity that prepares the app and then shows its UI. On creation it plants a debug log
 * tree in debug builds, opens the unknown-sources settings page when package installs are not
 * allowed, and asks for storage read and write permission. It then renders whichever screen and
 * popup MainViewModel currently holds, so navigation happens by changing those two values in the
 * view model. A denied permission closes the activity.
 */
package com.alrolor.launchclobotmini.service

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrolor.launchclobotmini.BuildConfig
import com.alrolor.launchclobotmini.service.task.ext.HomeScreen
import com.alrolor.launchclobotmini.service.task.ext.InstallAutoScreen
import com.alrolor.launchclobotmini.service.task.ext.SelectApkScreen
import com.alrolor.launchclobotmini.service.task.ext.SelectSiteScreen
import com.alrolor.launchclobotmini.service.task.ext.SelectApkOrResourceScreen
import com.alrolor.launchclobotmini.service.task.ext.ViewLauncherDirScreen
import com.alrolor.launchclobotmini.service.task.ext.ViewResourceDirScreen
import com.alrolor.launchclobotmini.ui.popup.AlertPopup
import com.alrolor.launchclobotmini.ui.popup.ChangeCodePopup
import com.alrolor.launchclobotmini.ui.popup.DownloadDirPopup
import com.alrolor.launchclobotmini.ui.popup.DownloadFilePopup
import com.alrolor.launchclobotmini.ui.popup.QuestionPopup
import com.alrolor.launchclobotmini.ui.popup.SelectResourceOrApkPopup
import com.alrolor.launchclobotmini.ui.theme.LaunchAlrolorMiniTheme
import timber.log.Timber

class MainActivity : ComponentActivity() {

    /**
     * Both entries must be granted; hasPermission checks each one and requestPermission asks for
     * all of them in one request.
     */
    private val permissionArr = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1000 is the request code that requestPermission passes; results for any other code are
        // ignored.
        when (requestCode) {
            1000 -> {
                // Any entry that is not granted ends the activity, while an empty results array,
                // as from a cancelled request, finishes nothing.
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        finish()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted, so it returns true only when
     * every entry of permissionArr is granted.
     */
    private fun hasPermission(): Boolean {
        for (permission in permissionArr) {
            if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestPermission() {
        // The answer comes back later through onRequestPermissionsResult with code 1000; the
        // caller does not wait for it.
        requestPermissions(permissionArr, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The treeCount check keeps a recreated activity from planting a second DebugTree, which
        // would log each message twice.
        if (BuildConfig.DEBUG && Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        // Opens this app's own settings entry through a URI of the form package:<packageName>;
        // onCreate goes on without waiting for the user to change it.
        if (!packageManager.canRequestPackageInstalls()) {
            startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", packageName))))
        }
        // Runs after the settings page is launched, so both prompts can be pending at once.
        if(!hasPermission()){
            requestPermission()
        }

        setContent {
            // init runs every time this content is set or recomposes; the same view model instance
            // is returned across recompositions and configuration changes, and it starts Home only once.
            val viewModel = viewModel<MainViewModel>().apply { init(this@MainActivity) }

            LaunchAlrolorMiniTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Supplies a fresh default DevelAttr, so descendants reading LocalDevelAttr
                    // get the zero-width red border.
                    CompositionLocalProvider(LocalDevelAttr provides DevelAttr()) {
                        // Picks the composable for the current screen value; a value matching no
                        // branch, including null, draws no screen.
                        when (val out = viewModel.screenOut) {
                            is ScreenOut.Home -> HomeScreen(out)
                            is ScreenOut.InstallAuto -> InstallAutoScreen(out)
                            is ScreenOut.SelectSite -> SelectSiteScreen(out)
                            is ScreenOut.SelectApkOrResource -> SelectApkOrResourceScreen(out)
                            is ScreenOut.SelectApk -> SelectApkScreen(out)
                            is ScreenOut.ViewResourceDir -> ViewResourceDirScreen(out)
                            is ScreenOut.ViewLauncherDir -> ViewLauncherDirScreen(out)
                            else -> {}
                        }
                        // The popup is chosen independently of the screen, so any popup can appear
                        // alongside any screen, and a value matching no branch shows no popup.
                        when(val out = viewModel.popupOut){
                            is PopupOut.Alert -> AlertPopup(out)
                            is PopupOut.QuestionAlert -> QuestionPopup(out)
                            is PopupOut.DownloadDir -> DownloadDirPopup(out)
                            is PopupOut.DownloadFile -> DownloadFilePopup(out)
                            is PopupOut.ChangeCode -> ChangeCodePopup(out)
                            is PopupOut.SelectResourceOrApk -> SelectResourceOrApkPopup(out)
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}
