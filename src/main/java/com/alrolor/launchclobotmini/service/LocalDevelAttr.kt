/*
 * Makes a default DevelAttr available to composables lower in the tree unless a provider supplies
 * another.
 */
package com.alrolor.launchclobotmini.service

import android.annotation.SuppressLint
import androidx.compose.runtime.compositionLocalOf

@SuppressLint("CompositionLocalNaming")
val LocalDevelAttr = compositionLocalOf { DevelAttr() }
