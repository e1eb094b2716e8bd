package com.weldatra.advodroid.login

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The bootstrap login screen; its own feature lies outside this code.
 */
class LoginBootStrapActivity : Activity() {
    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, LoginBootStrapActivity::class.java)
    }
}
