/*
 * Fills the screen and centres one unstyled line of text, the app's loading string.
 */
package com.weldatra.advodroid.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.weldatra.advodroid.R

/**
 * The loading screen shown while the launcher picks the first screen.
 */
@Composable
fun LauncherScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // BasicText has no Material theme, so its font and colour are Compose defaults.
        BasicText(stringResource(R.string.loading))
    }
}
