/*
 * Builds each widget's views with a list adapter aimed at AssistantWidgetService and handles two
 * custom broadcasts. ACTION_UPDATE asks the framework to reload every list of this provider class,
 * which leads each list's factory to run onDataSetChanged. ACTION_DATA carries that result and
 * redraws the list's visibility and the info text. Other intents go to AppWidgetProvider's usual
 * dispatch, which calls onUpdate.
 */
package com.weldatra.advodroid.assistantWidget.inbox

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.weldatra.advodroid.R

/**
 * Provider for the inbox list widget. AssistantWidgetService feeds its list; the list's data
 * provider tells it through sendWidgetBroadcast whether inbox data arrived or the fetch failed.
 */
open class AssistantInboxWidget : AppWidgetProvider() {
    /**
     * Fresh views for each id; list visibility and info text fall back to the layout's defaults
     * until ACTION_DATA arrives.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetId))
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        when (intent.action) {
            // javaClass is the runtime subclass, so the medium provider reloads only its own
            // widgets.
            ACTION_UPDATE -> appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(ComponentName(context, javaClass)), R.id.widget_list)
            ACTION_DATA -> {
                val isDataAvailable = intent.getBooleanExtra("widget_data_available", false)
                // Data wins over error: the info text is empty whenever data is available, and
                // otherwise shows the error string or the empty-inbox string.
                val info = when {
                    isDataAvailable -> ""
                    intent.getBooleanExtra("widget_is_error", false) -> context.getString(R.string.login_error_screen)
                    else -> context.getString(R.string.widget_empty_text)
                }
                // Without an id array, nothing is updated.
                for (appWidgetId in intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: IntArray(0)) {
                    val remoteViews = createRemoteViews(context, appWidgetId)
                    remoteViews.setViewVisibility(R.id.widget_list, if (isDataAvailable) View.VISIBLE else View.GONE)
                    remoteViews.setTextViewText(R.id.widget_info, info)
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                }
            }
            else -> super.onReceive(context, intent)
        }
    }

    /**
     * Both redraw paths use this, so every update re-attaches the remote adapter.
     */
    private fun createRemoteViews(context: Context, appWidgetId: Int): RemoteViews {
        val intent = Intent(context, AssistantWidgetService::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The data makes the intent differ per widget, so each gets a list of its own.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        val remoteViews = RemoteViews(context.packageName, R.layout.assistant_inbox_widget)
        remoteViews.setRemoteAdapter(R.id.widget_list, intent)
        return remoteViews
    }

    companion object {
        /**
         * onReceive matches these actions; the data provider sends ACTION_DATA together with
         * EXTRA_APPWIDGET_IDS.
         */
        const val ACTION_UPDATE = "com.example.app.AssistantInboxWidget.action.update"
        const val ACTION_DATA = "com.example.app.AssistantInboxWidget.action.data"
    }
}
