/*
 * Drives the small assistant inbox home-screen widget: it shows the program name and icon, makes
 * the whole widget a tap target, and fills a status line from the session state and an inbox
 * fetch. Both the system update and a custom refresh broadcast reach onUpdate, which calls
 * updateAppWidget once for each widget id. Each call builds fresh RemoteViews and starts the icon
 * load. If a session exists, it also subscribes to the inbox fetch, whose callbacks push the
 * views. Those subscriptions sit in a shared CompositeDisposable that each onUpdate clears first.
 * Adding and removing the widget are reported to analytics.
 */
package com.weldatra.advodroid.assistantWidget.inbox

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.AppWidgetTarget
import com.weldatra.advodroid.R
import com.weldatra.advodroid.WeldaTraApplication
import com.weldatra.advodroid.StateManager
import com.weldatra.advodroid.activity.LauncherActivity
import com.weldatra.advodroid.analytics.tracking.AssistantAnalytics
import com.weldatra.advodroid.cache.ProgramDataCacheManager
import com.weldatra.advodroid.datarepository.assistant.AssistantRepository
import com.weldatra.advodroid.deeplinking.DeeplinkHandler
import com.weldatra.advodroid.deeplinking.router.RouteHelper
import com.weldatra.advodroid.util.ui.PendingIntentUtil
import com.weldatra.advodroid.util.ui.UIUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject
import org.apache.commons.lang3.StringUtils

class AssistantInboxWidgetSmall : AppWidgetProvider() {
    @Inject
    lateinit var mAssistantRepository: AssistantRepository

    @Inject
    lateinit var mProgramDataCacheManager: ProgramDataCacheManager

    /**
     * Holds the inbox subscriptions started by updateAppWidget; clearing it at the start of
     * onUpdate disposes of any fetch still pending from the previous round.
     */
    val disposables = CompositeDisposable()

    init {
        WeldaTraApplication.appComponent().inject(this)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        AssistantAnalytics.trackWidgetEvent("Small", "ADV:Widget:install")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        WeldaTraApplication.appComponent().inject(this)
        // This action string is the one AssistantWidgetService.sendUpdateBroadcast sends, and it
        // refreshes every placed instance of this provider; any other action goes to the base
        // class, which dispatches the standard widget callbacks.
        if ("com.example.app.AssistantInboxWidget.action.update" == intent?.action) {
            val cn = ComponentName(context, AssistantInboxWidgetSmall::class.java)
            val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(cn)
            onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
        } else {
            super.onReceive(context, intent)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        AssistantAnalytics.trackWidgetEvent("Small", "ADV:Widget:uninstall")
        super.onDeleted(context, appWidgetIds)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        disposables.clear()
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    fun showEmptyState(remoteViews: RemoteViews, context: Context) {
        remoteViews.setTextViewText(R.id.widget_title, "")
        remoteViews.setTextViewText(R.id.widget_info, context.getString(R.string.widget_empty_text))
        remoteViews.setViewVisibility(R.id.widget_error, View.GONE)
    }

    fun showLoginError(remoteViews: RemoteViews, context: Context) {
        remoteViews.setTextViewText(R.id.widget_title, "")
        remoteViews.setTextViewText(R.id.widget_info, "")
        remoteViews.setViewVisibility(R.id.widget_error, View.VISIBLE)
        remoteViews.setTextViewText(R.id.widget_error, context.getString(R.string.login_error_screen))
    }

    fun showNotLoggedIn(remoteViews: RemoteViews, context: Context) {
        remoteViews.setTextViewText(R.id.widget_title, "")
        remoteViews.setTextViewText(R.id.widget_info, "")
        remoteViews.setViewVisibility(R.id.widget_error, View.VISIBLE)
        remoteViews.setTextViewText(R.id.widget_error, context.getString(R.string.widget_not_logged_in_text))
    }

    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // A non-empty session id makes a tap deep-link to the assistant inbox route; with no
        // session the tap opens the launcher activity instead.
        val intent = if (StringUtils.isNotEmpty(StateManager.getSessionId())) {
            val route: String = RouteHelper.assistantInboxRoute()
            DeeplinkHandler.createIntent(context, Uri.parse(route))
        } else {
            LauncherActivity.newIntent(context)
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        // The action and the size extra travel with the tap, so the receiving activity can tell
        // that it was opened from the small widget.
        intent.action = "com.example.app.AssistantInboxWidget.action.list.item.click"
        val extras = Bundle()
        extras.putString("com.example.app.AssistantInboxWidget.list.item.size.extra", "Small")
        // mutabilityFlag may return null, and then only FLAG_UPDATE_CURRENT is used. Because every
        // widget id uses request code 0 and an equal intent, they share one PendingIntent whose
        // extras are replaced on each update.
        val pendingFlags = PendingIntentUtil.mutabilityFlag()?.let {
            PendingIntent.FLAG_UPDATE_CURRENT or it
        } ?: PendingIntent.FLAG_UPDATE_CURRENT
        intent.putExtras(extras)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags)

        val remoteViews = createRemoteViews(context)
        remoteViews.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
        remoteViews.setTextViewText(R.id.widget_program_name, mProgramDataCacheManager.programName())


        // When Glide finishes, AppWidgetTarget writes the bitmap into widget_icon of these views
        // for this widget id, separately from the updateAppWidget calls below.
        val iconTarget = AppWidgetTarget(
            context,
            R.id.widget_icon,
            remoteViews,
            appWidgetId)

        // An empty icon URL falls back to the app launcher drawable, so the icon slot is always
        // loaded.
        if (StringUtils.isNotEmpty(mProgramDataCacheManager.programIconUrl())) {
            Glide.with(context)
                .asBitmap()
                .load(mProgramDataCacheManager.programIconUrl())
                .into(iconTarget)
        } else {
            Glide.with(context).asBitmap().load(R.drawable.ic_launcher).into(iconTarget)
        }

        // Without a session, the not-logged-in message is pushed at once and no inbox fetch is
        // made.
        if (StringUtils.isEmpty(StateManager.getSessionId())) {
            showNotLoggedIn(remoteViews, context)
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
            return
        }

        // retry(2) resubscribes up to two more times, so there are at most three attempts before
        // the error consumer shows the login error. Any successful result, whatever it contains,
        // shows the empty-state text.
        disposables.add(mAssistantRepository.fetchInbox().retry(2)
            .subscribe(Consumer { _ ->
                    showEmptyState(remoteViews, context)
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                },
                Consumer {
                    showLoginError(remoteViews, context)
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                }))
    }

    companion object {
        /**
         * Chooses between the dark and light small layouts by UIUtil.isDarkMode; both must define
         * the view ids set above.
         */
        fun createRemoteViews(context: Context): RemoteViews {
           return if (UIUtil.isDarkMode(context)){
               RemoteViews(context.packageName, R.layout.assistant_inbox_widget_small_dark)
            }
            else {
               RemoteViews(context.packageName, R.layout.assistant_inbox_widget_small)
            }
        }
    }
}
