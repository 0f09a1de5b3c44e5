/*
 * Wraps app content in the default MaterialTheme, with no custom colors or typography.
 */
package com.alrolor.launchclobotmini.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun LaunchAlrolorMiniTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
