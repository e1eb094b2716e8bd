package com.weldatra.advodroid.deeplinking

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.weldatra.advodroid.activity.MainActivity

object DeeplinkHandler {
    /**
     * Opens the main screen on the route.
     */
    fun createIntent(context: Context, uri: Uri): Intent = MainActivity.newIntent(context).setData(uri)
}
