/*
 * Serves a widget's list through RemoteViewsFactory: the framework calls onDataSetChanged, then
 * getCount and getViewAt read the items stored there. The repository comes from the application's
 * entry point at construction.
 */
package com.weldatra.advodroid.assistantWidget.inbox

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.weldatra.advodroid.R
import com.weldatra.advodroid.WeldaTraApplication
import com.weldatra.advodroid.api.retrofit.models.InboxItem
import com.weldatra.advodroid.datarepository.assistant.AssistantRepository
import javax.inject.Inject

/**
 * Rows of an inbox list widget: loads the inbox, gives one row per item, then tells its widget's
 * provider whether data arrived or the fetch failed.
 */
open class AssistantInboxDataProvider(private val context: Context, intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {
    /**
     * Filled by inject(this) in the init block rather than by the constructor.
     */
    @Inject
    lateinit var mAssistantRepository: AssistantRepository

    /**
     * The medium subclass overrides this; it is read only in onDataSetChanged, after construction.
     */
    protected open val providerClass: Class<*> = AssistantInboxWidget::class.java

    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    private var items = emptyList<InboxItem>()

    init {
        WeldaTraApplication.appComponent().inject(this)
    }

    // Runs on a binder thread, so the inbox is fetched blocking.
    override fun onDataSetChanged() {
        // Any exception, an HTTP error included, empties the list and marks the result as an
        // error.
        val isError = try {
            items = mAssistantRepository.fetchInbox().blockingGet()
            false
        } catch (e: Exception) {
            items = emptyList()
            true
        }
        // Example: an inbox of zero items fetched without error sends false for both flags, so the
        // widget shows its empty text.
        AssistantWidgetService.sendWidgetBroadcast(context, providerClass, AssistantInboxWidget.ACTION_DATA,
            intArrayOf(appWidgetId), items.isNotEmpty(), isError)
    }

    override fun getViewAt(position: Int): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.assistant_inbox_widget_row)
        remoteViews.setTextViewText(R.id.widget_row_title, items[position].title)
        return remoteViews
    }

    override fun getCount() = items.size

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Ids are plain positions, so they are not stable across reloads.
     */
    override fun hasStableIds() = false

    override fun onCreate() {}

    override fun onDestroy() {}
}
