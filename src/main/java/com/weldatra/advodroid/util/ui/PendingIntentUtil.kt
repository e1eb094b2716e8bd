package com.weldatra.advodroid.util.ui

import android.app.PendingIntent
import android.os.Build

object PendingIntentUtil {
    /**
     * The immutable flag where the platform has it, else null.
     */
    fun mutabilityFlag(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else null
}
