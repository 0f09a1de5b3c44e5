/*
 * Shared helpers for the Compose UI tests, written as extension functions on AppRule, the compose
 * rule type for MainActivity. They wait for, probe and click nodes by their visible text, set up
 * the file server with emptied external storage, and drain the activity's started intents. Every
 * wait polls for up to 15 s, so tests can follow asynchronous downloads without fixed sleeps.
 */
package com.alrolor.launchclobotmini

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.alrolor.launchclobotmini.service.MainActivity
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * With substring = true, any node whose text contains the string matches, as the rows that show
 * sizes and results need.
 */
fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitForNoText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

/**
 * shows checks once, without waiting, so it suits asserting absence after something else has been
 * awaited.
 */
fun AppRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Clicks the button that shows [text], once it shows. */
fun AppRule.click(text: String, substring: Boolean = false) {
    // Requiring a click action skips plain labels with the same text. If several buttons match,
    // the first one is clicked.
    val button = hasText(text, substring) and hasClickAction()
    waitUntil(15_000) { onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(button).onFirst().performClick()
}

/** The back button of the screen's title bar, its first button. */
fun AppRule.back() = onAllNodes(hasClickAction()).onFirst().performClick()

/** Saves [code] as the app does and starts the activity again, so that it reads it. */
fun AppRule.restartWithCode(code: String) {
    // commit writes synchronously, so the value is stored before recreate makes the activity read
    // it.
    activity.getSharedPreferences("LaunchAlrolorMini", Context.MODE_PRIVATE).edit().putString("code", code).commit()
    activityRule.scenario.recreate()
}

/**
 * Starts the file-server stand-in and gives each test the same external storage, emptied:
 * FileProvider keeps the folder it saw first, and Robolectric's own changes with each test.
 */
fun useFileServerAndEmptyStorage() {
    FileServer.start()
    val storage = File("target/external").absoluteFile
    // Deleting before pointing Robolectric at the folder means each test starts with no downloaded
    // files.
    storage.deleteRecursively()
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
}

fun external(path: String) = File(Environment.getExternalStorageDirectory(), path)

/**
 * The intents are consumed, so a second call returns only those started since the first.
 */
fun AppRule.startedIntents(): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
