/*
 * Robolectric tests of the Install Auto flow. One part covers saving, limiting and restoring the
 * site code. The other covers downloading the code's sample APK into external storage and handing
 * it to the package installer. Each test starts the file server and empties storage first. Failure
 * cases either swap port 8088 for a stalled or bodiless server or use a code the server has no
 * folder for, and the real server always comes back in finally.
 */
package com.alrolor.launchclobotmini

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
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
class InstallAutoTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = useFileServerAndEmptyStorage()

    /**
     * Opens the code popup and replaces its field's text. The popup stays open until 확인 or 취소 is
     * clicked.
     */
    private fun enterCode(code: String) {
        rule.click("Step 2. Enter Manual Mode Code")
        rule.waitForText("input code")
        rule.onNode(hasSetTextAction()).performTextReplacement(code)
    }

    @Test
    fun codeIsSavedShownAndKeptAfterRestart() {
        rule.click("Install Auto")
        rule.waitForText("code: ")
        // Step 1 stays disabled until a code is saved.
        rule.onNodeWithText("Step 1. Install Sample Agent").assertIsNotEnabled()

        enterCode("siteA")
        rule.click("확인")
        rule.waitForText("code: siteA")
        rule.onNodeWithText("Step 1. Install Sample Agent").assertIsEnabled()
        // The code lives in the "LaunchAlrolorMini" preferences under "code", the same key that
        // restartWithCode writes.
        val preferences = rule.activity.getSharedPreferences("LaunchAlrolorMini", Context.MODE_PRIVATE)
        assertEquals("siteA", preferences.getString("code", null))

        // Recreating the activity proves that the code is read back from storage, not kept in
        // memory.
        rule.activityRule.scenario.recreate()
        rule.waitForText("code: siteA")
        rule.back()
        rule.waitForText("version: 1.14.0")
    }

    @Test
    fun codePopupIgnoresInputPastTwentyCharactersAndCancelKeepsTheCode() {
        rule.restartWithCode("siteA")
        rule.click("Install Auto")
        enterCode("x".repeat(21))
        // A 21-character entry is rejected whole, so the field still holds the saved siteA. 20
        // characters is the longest entry accepted, as the last step shows.
        rule.onNode(hasSetTextAction()).assert(hasText("siteA"))
        rule.onNode(hasSetTextAction()).performTextReplacement("y".repeat(20))
        // Cancel throws away the 20 y's and keeps siteA.
        rule.click("취소")
        rule.waitForNoText("input code")
        rule.waitForText("code: siteA")

        enterCode("z".repeat(20))
        rule.click("확인")
        rule.waitForText("code: " + "z".repeat(20))
    }

    @Test
    fun stepOneDownloadsTheCodesApkAndYesStartsTheInstaller() {
        rule.restartWithCode("siteA")
        rule.click("Install Auto")
        rule.click("Step 1. Install Sample Agent")
        // The server path is ./mini/tm/<code>/update.apk, and the file is saved locally as
        // mini/tm.apk.
        rule.waitForText("./mini/tm/siteA/update.apk download complete.")
        rule.waitForText("Install it?")
        assertEquals("sample agent for siteA\n", external("mini/tm.apk").readText())

        rule.click("Yes")
        rule.waitForNoText("Install it?")
        val intent = rule.startedIntents().single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer gets a FileProvider content URI for the saved file, with read permission
        // granted, instead of a file path.
        assertEquals("content://com.alrolor.launchclobotmini.provider/mini/tm.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aFileTheServerLacksEndsInDownloadFail() {
        // The server has no folder for nosuchsite, so the download fails.
        rule.restartWithCode("nosuchsite")
        rule.click("Install Auto")
        rule.click("Step 1. Install Sample Agent")
        rule.waitForText("./mini/tm/nosuchsite/update.apk download fail.")
        rule.click("확인")
        rule.waitForNoText("download fail.", substring = true)
        // A failed download leaves no file behind.
        assertFalse(external("mini/tm.apk").exists())
    }

    @Test
    fun aResponseWithoutABodyEndsInDownloadFail() {
        rule.restartWithCode("siteA")
        // A 204 status with no body still ends in failure.
        FileServer.answer(8088, 204)
        try {
            rule.click("Install Auto")
            rule.click("Step 1. Install Sample Agent")
            rule.waitForText("./mini/tm/siteA/update.apk download fail.")
        } finally {
            FileServer.start()
        }
    }

    @Test
    fun cancelStopsTheFileDownload() {
        rule.restartWithCode("siteA")
        // A stalled port 8088 keeps the download pending, so Cancel is still on screen to be
        // clicked.
        FileServer.stall(8088)
        try {
            rule.click("Install Auto")
            rule.click("Step 1. Install Sample Agent")
            rule.click("Cancel")
            rule.waitForText("errorMessage: user abort")
            rule.click("OK")
            rule.waitForNoText("user abort", substring = true)
            rule.waitForText("code: siteA")
        } finally {
            FileServer.start()
        }
    }
}
