package com.weldatra.advodroid.analytics.tracking

import android.util.Log

/**
 * Stand-in for the analytics service, which is not rebuilt here: it only logs each event.
 */
object AssistantAnalytics {
    fun trackWidgetEvent(size: String, event: String) {
        Log.i("AssistantAnalytics", "$size $event")
    }
}
