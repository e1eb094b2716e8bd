/*
 * Supplies the list factory for an assistant inbox widget and holds helpers that broadcast refresh
 * and state intents to the widget providers. onGetViewFactory finds the widget's provider class
 * from the widget id in the intent extras. It returns the medium data provider for
 * AssistantInboxWidgetMedium and the default data provider for any other provider. Each broadcast
 * is sent with a permission string, so only receivers holding that permission get it.
 */
package com.weldatra.advodroid.assistantWidget.inbox

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViewsService

class AssistantWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                // getInt returns 0 when the extra is missing. getAppWidgetInfo may return null,
                // which leaves className null and selects the default AssistantInboxDataProvider.
                val appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
                val appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId)
                val className = appWidgetInfo?.provider?.className

                return if (className == AssistantInboxWidgetMedium::class.java.name) {
                    AssistantInboxDataProviderMedium(this, intent)
                } else {
                    AssistantInboxDataProvider(this, intent)
                }
            }
        }
        // Reached only when the intent or its extras are null.
        throw ClassNotFoundException("No provider registered for thr widget")
    }

    companion object {
        val widgetClasses = arrayOf<Class<*>>(
                AssistantInboxWidgetSmall::class.java,
                AssistantInboxWidgetMedium::class.java,
                AssistantInboxWidget::class.java)

        fun sendUpdateBroadcast(context: Context?) {
            if (context != null) {
                // Sends one broadcast per class in widgetClasses; AssistantInboxWidgetSmall
                // answers this action in onReceive by updating all of its instances.
                for (c in widgetClasses) {
                    val intent = Intent(context, c)
                    intent.action = "com.example.app.AssistantInboxWidget.action.update"
                    context.sendBroadcast(intent, "com.example.app.AssistantInboxWidget")
                }
            }
        }

        /**
         * Targets a single receiver class with the given action and carries the widget ids plus
         * two booleans under the keys "widget_data_available" and "widget_is_error" for the
         * receiver to read.
         */
        fun sendWidgetBroadcast(context: Context, receiverClass: Class<*>, action: String, widgetIds: IntArray, isDataAvailable:Boolean, isError:Boolean) {
            val intent = Intent(context, receiverClass)
            intent.action = action
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
            intent.putExtra("widget_data_available", isDataAvailable)
            intent.putExtra("widget_is_error", isError)
            context.sendBroadcast(intent, "com.example.app.AssistantInboxWidget")
        }
    }
}
