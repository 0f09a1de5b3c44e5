/*
 * Robolectric tests of the Home screen that MainActivity shows at launch. They check its four
 * buttons and version text, the startup requests for the unknown-sources settings page and for
 * storage permissions, and what Exit and a permission answer do. None of them uses the file
 * server.
 */
package com.alrolor.launchclobotmini

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.alrolor.launchclobotmini.service.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsHomeAndAsksForPermissionsAndInstallSettings() {
        listOf("Install Auto", "Install Manual", "Update Launcher", "Exit", "version: 1.14.0").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        val activity = shadowOf(rule.activity)
        // nextStartedActivity hands back each started intent once and then null, so
        // generateSequence drains them all into a list.
        val started = generateSequence { activity.nextStartedActivity }.toList()
        assertTrue(started.any { it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES && it.data.toString() == "package:com.alrolor.launchclobotmini" })
        // 1000 is the request code of the startup permission request, and the next test answers
        // with the same code.
        assertEquals(1000, activity.lastRequestedPermission.requestCode)
    }

    @Test
    fun aDeniedPermissionFinishesTheActivity() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val granted = PackageManager.PERMISSION_GRANTED
        rule.activity.onRequestPermissionsResult(1000, permissions, intArrayOf(granted, granted))
        assertFalse(rule.activity.isFinishing)
        // A single denial among the two permissions is enough to finish the activity.
        rule.activity.onRequestPermissionsResult(1000, permissions, intArrayOf(granted, PackageManager.PERMISSION_DENIED))
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun exitClosesTheApp() {
        rule.click("Exit")
        rule.waitUntil { rule.activity.isFinishing }
    }
}
