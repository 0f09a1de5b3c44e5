/*
 * Shows the choice between resources and APKs for one site inside the shared SubScreen frame. The
 * site name comes from the ScreenOut.SelectApkOrResource object. Back, Resource and Apk each only
 * relay to one of that object's methods, so the screen holds no state of its own.
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import com.alrolor.launchclobotmini.service.ScreenOut

@Composable
fun SelectApkOrResourceScreen(selectApkOrResource: ScreenOut.SelectApkOrResource) {
    // Each remember is keyed on the screen object, so recompositions reuse one lambda until a new
    // SelectApkOrResource arrives, and callbacks never reach a replaced one.
    SubScreen("Select Apk or Resource", remember(selectApkOrResource) { { selectApkOrResource.onBack() } }) {
        // The column fills the body slot and centres the site label above the two buttons.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .border(1.dp, Color.Black, RectangleShape),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HomeText(selectApkOrResource.siteName)
            // Choosing Resource has no effect here beyond calling onResource.
            HomeButton("Resource", remember(selectApkOrResource) { { selectApkOrResource.onResource() } })
            // onApk opens ViewApkDirTask for this site.
            HomeButton("Apk", remember(selectApkOrResource) { { selectApkOrResource.onApk() } })
        }
    }
}
