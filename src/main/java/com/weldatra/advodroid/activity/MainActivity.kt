package com.weldatra.advodroid.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The main screen; its own feature lies outside this code.
 */
class MainActivity : Activity() {
    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}
