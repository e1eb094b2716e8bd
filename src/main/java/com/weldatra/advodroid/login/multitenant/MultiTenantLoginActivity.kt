/*
 * Builds intents for the multi-tenant login screen, carrying the login type and the email as
 * string extras.
 */
package com.weldatra.advodroid.login.multitenant

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The multi-tenant login screen; its own feature lies outside this code.
 */
class MultiTenantLoginActivity : Activity() {
    companion object {
        /**
         * Extra keys; anything that reads these extras must use the same constants.
         */
        const val EXTRA_LOGIN_TYPE = "login_type"
        const val EXTRA_EMAIL = "email"

        @JvmStatic
        fun newIntent(context: Context, loginType: String, email: String): Intent =
            Intent(context, MultiTenantLoginActivity::class.java)
                .putExtra(EXTRA_LOGIN_TYPE, loginType)
                .putExtra(EXTRA_EMAIL, email)
    }
}
