/*
 * Robolectric test of the Update Launcher flow: the launcher APK listing from the file server, its
 * download to mini/update.apk, and the install intent that Yes starts.
 */
package com.alrolor.launchclobotmini

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.alrolor.launchclobotmini.service.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateLauncherTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = useFileServerAndEmptyStorage()

    @Test
    fun listsTheLauncherApksAndInstallsTheChosenOne() {
        rule.click("Update Launcher")
        rule.waitForText("launcher.apk (11 B)")
        // Only APKs are listed, and notes.txt in the same folder is left out.
        assertFalse(rule.shows("notes.txt", substring = true))

        rule.click("launcher.apk", substring = true)
        rule.waitForText("mini/launcher/launcher.apk download complete.")
        // Launcher APKs are saved as mini/update.apk, not as mini/tm.apk the way site APKs are.
        assertEquals("launcher 2\n", external("mini/update.apk").readText())
        rule.click("Yes")
        val intent = rule.startedIntents().single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.alrolor.launchclobotmini.provider/mini/update.apk", intent.data.toString())

        rule.back()
        rule.waitForText("version: 1.14.0")
    }
}
