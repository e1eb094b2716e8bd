/*
 * Builds intents for the multi-tenant program list, passing the login state and whether to show
 * back as boolean extras.
 */
package com.weldatra.advodroid.login.programlist

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The multi-tenant program list; its own feature lies outside this code.
 */
class MultitenantProgamListActivity : Activity() {
    companion object {
        /**
         * Extra keys for the two booleans that newIntent always sets.
         */
        const val EXTRA_LOGGED_IN = "logged_in"
        const val EXTRA_SHOW_BACK = "show_back"

        @JvmStatic
        fun newIntent(context: Context, loggedIn: Boolean, showBack: Boolean): Intent =
            Intent(context, MultitenantProgamListActivity::class.java)
                .putExtra(EXTRA_LOGGED_IN, loggedIn)
                .putExtra(EXTRA_SHOW_BACK, showBack)
    }
}
