/*
 * Holds one border stroke setting, zero width and red by default, for composables to read.
 */
package com.alrolor.launchclobotmini.service

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

data class DevelAttr(
    val border: BorderStroke = BorderStroke(0.dp, Color.Red)
)
