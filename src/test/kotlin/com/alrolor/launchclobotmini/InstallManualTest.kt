/*
 * Robolectric tests of the Install Manual flow. It lists site folders over port 21, offers Apk or
 * Resource per site, downloads one chosen APK or every resource file, and shows failure and cancel
 * screens. openSite walks the common path to the Apk or Resource choice. Failure cases stop or
 * stall the file server around a single step and restart it in finally, before retry or back is
 * clicked.
 */
package com.alrolor.launchclobotmini

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.alrolor.launchclobotmini.service.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallManualTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = useFileServerAndEmptyStorage()

    private fun openSite(site: String, choice: String) {
        rule.click("Install Manual")
        rule.click(site)
        rule.waitForText("Select Apk or Resource")
        rule.click(choice)
    }

    @Test
    fun listsTheSiteFoldersAndOpensTheChosenOne() {
        rule.click("Install Manual")
        rule.waitForText("siteA")
        rule.waitForText("siteB")
        // readme.txt sits next to the site folders but is not listed, because only folders are
        // shown.
        assertFalse(rule.shows("readme.txt", substring = true))

        rule.click("siteB")
        rule.waitForText("Select Apk or Resource")
        rule.waitForText("siteB")
        rule.back()
        rule.waitForText("siteA")
        rule.back()
        rule.waitForText("version: 1.14.0")
    }

    @Test
    fun aListingErrorShowsTheMessageAndRetryListsAgain() {
        FileServer.stop()
        try {
            rule.click("Install Manual")
            // With the server down, the listing fails with "download error!!" and an "error : "
            // line. The server is back before retry, so the second listing succeeds.
            rule.waitForText("download error!!")
            rule.waitForText("error : ", substring = true)
        } finally {
            FileServer.start()
        }
        rule.click("retry")
        rule.waitForText("siteA")
    }

    @Test
    fun cancellingTheListingShowsUserAbort() {
        // A stalled port 21 keeps the listing pending, so the popup with remotePath and Cancel
        // stays up.
        FileServer.stall(21)
        try {
            rule.click("Install Manual")
            rule.waitForText("remotePath: mini/tm")
            rule.click("Cancel")
            rule.waitForText("error : user abort")
        } finally {
            FileServer.start()
        }
        rule.back()
        rule.waitForText("version: 1.14.0")
    }

    @Test
    fun apkListsOnlyApksAndDownloadsTheChosenOne() {
        openSite("siteA", "Apk")
        rule.waitForText("robot.apk (12 B)")
        // Guide.APK is listed alongside robot.apk while notes.txt is left out, so the filter keeps
        // only .apk files, in either case.
        rule.waitForText("Guide.APK", substring = true)
        assertFalse(rule.shows("notes.txt", substring = true))

        rule.click("robot.apk", substring = true)
        rule.waitForText("mini/tm/siteA/apk/robot.apk download complete.")
        // The chosen APK is saved as mini/tm.apk whatever its name on the server.
        assertEquals("robot app A\n", external("mini/tm.apk").readText())
        rule.click("No")
        rule.waitForNoText("Install it?")
        // No starts no install intent.
        assertTrue(rule.startedIntents().none { it.action == Intent.ACTION_VIEW })

        rule.back()
        rule.waitForText("siteB")
    }

    @Test
    fun resourceListsEveryFileAndDownloadsThemAll() {
        openSite("siteA", "Resource")
        // 29 B is 13 + 16, the two files under resource, including the one in its sub folder.
        rule.waitForText("total count: 2   total size: 29 B")
        rule.waitForText("/top.txt (13 B)", substring = true)
        rule.waitForText("/sub/inner.txt (16 B)", substring = true)

        rule.click("Download")
        rule.waitForText("download complete.")
        rule.waitForText("mini/tm/siteA/resource/top.txt ok", substring = true)
        rule.waitForText("mini/tm/siteA/resource/sub/inner.txt ok", substring = true)
        // Resources keep their relative paths under mini/ instead of mini/tm.
        assertEquals("top resource\n", external("mini/top.txt").readText())
        assertEquals("nested resource\n", external("mini/sub/inner.txt").readText())
        rule.click("OK!")
        // After OK! each row of the list shows its own result.
        rule.waitForText("/top.txt (13 B)  ok", substring = true)
        rule.waitForText("/sub/inner.txt (16 B)  ok", substring = true)

        rule.back()
        rule.waitForText("siteB")
    }

    @Test
    fun resourceFilesThatFailShowFail() {
        openSite("siteA", "Resource")
        rule.waitForText("total count: 2   total size: 29 B")
        // Stopping the server after the listing has loaded makes the file downloads fail instead
        // of the listing.
        FileServer.stop()
        try {
            rule.click("Download")
            rule.waitForText("mini/tm/siteA/resource/top.txt fail", substring = true)
            rule.click("OK!")
            rule.waitForText("/top.txt (13 B)  fail", substring = true)
            rule.waitForText("/sub/inner.txt (16 B)  fail", substring = true)
        } finally {
            FileServer.start()
        }
    }

    @Test
    fun resourceListingErrorAndCancelShowTheFailScreen() {
        rule.click("Install Manual")
        rule.click("siteA")
        FileServer.stop()
        try {
            rule.click("Resource")
            rule.waitForText("download error!!")
        } finally {
            FileServer.start()
        }
        rule.click("retry")
        rule.waitForText("total count: 2   total size: 29 B")
        rule.back()

        rule.click("siteA")
        FileServer.stall(21)
        try {
            rule.click("Resource")
            rule.click("Cancel")
            rule.waitForText("error : user abort")
        } finally {
            FileServer.start()
        }
        // The fail screen's Back button returns to the site list.
        rule.click("Back")
        rule.waitForText("siteB")
    }
}
