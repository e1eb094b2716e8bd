/*
 * Window and theme helpers.
 */
package com.weldatra.advodroid.util.ui

import android.content.Context
import android.content.res.Configuration
import android.view.Window

object UIUtil {
    fun setStatusBarColor(window: Window, color: Int) {
        window.statusBarColor = color
    }

    /**
     * Masks uiMode to its night bits, so only an explicit night setting gives true.
     */
    fun isDarkMode(context: Context) =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
