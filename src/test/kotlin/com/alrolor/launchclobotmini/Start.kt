/*
 * Launches the app under Robolectric against the local file server and prints every text on the
 * Home screen, giving a runnable entry point outside the test suite.
 */
package com.alrolor.launchclobotmini

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.alrolor.launchclobotmini.service.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here (README): the file-server stand-in up, the real MainActivity launched under
 * Robolectric, the texts of the Home screen printed once it shows, then the stand-in stopped.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        FileServer.start()
        try {
            // Home counts as shown once the version text appears, with up to 10 s to get there.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("version: 1.14.0").fetchSemanticsNodes().isNotEmpty() }
            // A text node can hold several strings, so flatMap prints each one on its own line.
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }
                .forEach { println("Home: $it") }
        } finally {
            // Stopping in finally ends the server even when the wait times out.
            FileServer.stop()
        }
    }
}
