/*
 * Places inbox widgets through the shadow AppWidgetManager and checks the views their providers
 * render from mock inbox replies, the intents their clicks start, the update broadcast, dark-mode
 * layout choice and the list factories AssistantWidgetService hands out. Views are drawn after
 * background fetches, so checks wait with awaitMain until the expected text or visibility appears.
 * view and text read the views last pushed for a widget id.
 */
package com.weldatra.advodroid.assistantWidget.inbox

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.weldatra.advodroid.AppTest
import com.weldatra.advodroid.R
import com.weldatra.advodroid.activity.LauncherActivity
import com.weldatra.advodroid.api.retrofit.models.Program
import com.weldatra.advodroid.deeplinking.router.RouteHelper
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AssistantInboxWidgetTest : AppTest() {
    /**
     * Creates widgets and keeps the views each provider pushes, looked up by widget id.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * The !! fails the test when the pushed layout has no view with that id.
     */
    private fun view(appWidgetId: Int, viewId: Int): View = widgets.getViewFor(appWidgetId).findViewById(viewId)!!

    private fun text(appWidgetId: Int, viewId: Int) = (view(appWidgetId, viewId) as TextView).text.toString()

    private fun placeSmallWidget() =
        widgets.createWidget(AssistantInboxWidgetSmall::class.java, R.layout.assistant_inbox_widget_small)

    /**
     * List widgets also get provider info naming their class; the factory test relies on it to
     * tell the medium widget from the large one.
     */
    private fun placeListWidget(provider: Class<out AssistantInboxWidget>): Int {
        val appWidgetId = widgets.createWidget(provider, R.layout.assistant_inbox_widget)
        widgets.putWidgetInfo(appWidgetId, AppWidgetProviderInfo().apply { this.provider = ComponentName(app, provider) })
        return appWidgetId
    }

    @Test
    fun smallWidgetShowsProgramAndInboxAndOpensIt() {
        putState("session_id" to "s1")
        programCache().selectProgram(Program("p1", name = "Alpha"))
        server.enqueue(MockResponse().setBody("[]"))
        // awaitMain retries placement until it yields a widget id.
        val appWidgetId = awaitMain { placeSmallWidget() }

        // An empty inbox shows the empty text; ifEmpty turns not-yet-drawn blank text into null so
        // awaitMain keeps waiting.
        assertEquals(app.getString(R.string.widget_empty_text), awaitMain { text(appWidgetId, R.id.widget_info).ifEmpty { null } })
        assertEquals("Alpha", text(appWidgetId, R.id.widget_program_name))
        assertEquals(View.GONE, view(appWidgetId, R.id.widget_error).visibility)
        // Clicking the root opens the inbox route with the size extra Small.
        view(appWidgetId, R.id.widget_root).performClick()
        val intent = awaitScreen()
        assertEquals(RouteHelper.assistantInboxRoute(), intent.dataString)
        assertEquals("Small", intent.getStringExtra("com.example.app.AssistantInboxWidget.list.item.size.extra"))
    }

    @Test
    fun oneUpdateOfTwoSmallWidgetsShowsTheInboxInBoth() {
        putState("session_id" to "s1")
        // One reply per widget: a single update must draw the empty text in both.
        repeat(2) { server.enqueue(MockResponse().setBody("[]")) }
        val emptyText = app.getString(R.string.widget_empty_text)
        for (appWidgetId in widgets.createWidgets(AssistantInboxWidgetSmall::class.java, R.layout.assistant_inbox_widget_small, 2)) {
            awaitMain { text(appWidgetId, R.id.widget_info).takeIf { it == emptyText } }
        }
    }

    @Test
    fun smallWidgetShowsNotLoggedInThenRetriesItsFetchOnUpdate() {
        // Without a session the widget shows the not-logged-in text and a click opens the
        // launcher.
        val appWidgetId = placeSmallWidget()
        assertEquals(app.getString(R.string.widget_not_logged_in_text), text(appWidgetId, R.id.widget_error))
        view(appWidgetId, R.id.widget_root).performClick()
        assertEquals(LauncherActivity::class.java.name, awaitScreen().component?.className)

        putState("session_id" to "s1")
        val update = Intent(app, AssistantInboxWidgetSmall::class.java).setAction(AssistantInboxWidget.ACTION_UPDATE)
        // Two 500s then a success: the fetch retries and the third attempt draws the empty inbox.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        server.enqueue(MockResponse().setBody("[]"))
        app.sendBroadcast(update)
        val emptyText = app.getString(R.string.widget_empty_text)
        awaitMain { text(appWidgetId, R.id.widget_info).takeIf { it == emptyText } }

        // Three 500s use up the attempts and show the login error; the two updates made three
        // requests each, six in all.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(500)) }
        app.sendBroadcast(update)
        val loginError = app.getString(R.string.login_error_screen)
        awaitMain { text(appWidgetId, R.id.widget_error).takeIf { it == loginError } }
        assertEquals(6, server.requestCount)
    }

    @Test
    fun updateBroadcastGoesToEveryInboxWidget() {
        // One broadcast per class in widgetClasses, in that order, each with ACTION_UPDATE.
        AssistantWidgetService.sendUpdateBroadcast(app)
        assertEquals(
            AssistantWidgetService.widgetClasses.map { it.name },
            shadowOf(app).broadcastIntents.map { it.component?.className })
        assertTrue(shadowOf(app).broadcastIntents.all { it.action == AssistantInboxWidget.ACTION_UPDATE })
    }

    @Test
    fun darkModeUsesTheDarkLayout() {
        // The night qualifier makes createRemoteViews pick the dark small layout.
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(R.layout.assistant_inbox_widget_small_dark, AssistantInboxWidgetSmall.createRemoteViews(app).layoutId)
    }

    @Test
    fun listWidgetsGetTheirFactoryAndShowTheInbox() {
        val medium = placeListWidget(AssistantInboxWidgetMedium::class.java)
        val large = placeListWidget(AssistantInboxWidget::class.java)
        val service = Robolectric.setupService(AssistantWidgetService::class.java)
        val widgetIntent = { appWidgetId: Int -> Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId) }
        // An intent without a widget id throws ClassNotFoundException; the large widget gets
        // AssistantInboxDataProvider and the medium one its Medium variant.
        assertThrows(ClassNotFoundException::class.java) { service.onGetViewFactory(Intent()) }
        assertEquals(AssistantInboxDataProvider::class.java, service.onGetViewFactory(widgetIntent(large)).javaClass)
        val factory = service.onGetViewFactory(widgetIntent(medium))
        assertEquals(AssistantInboxDataProviderMedium::class.java, factory.javaClass)

        server.enqueue(MockResponse().setBody("""[{"title":"Hello"}]"""))
        // count is read as soon as onDataSetChanged returns, so the fetch completes within the
        // call; one item then makes the list visible.
        factory.onDataSetChanged()
        assertEquals(1, factory.count)
        awaitMain { view(medium, R.id.widget_list).takeIf { it.visibility == View.VISIBLE } }

        // A 500 on refresh shows the login error and hides the list.
        server.enqueue(MockResponse().setResponseCode(500))
        factory.onDataSetChanged()
        val loginError = app.getString(R.string.login_error_screen)
        awaitMain { text(medium, R.id.widget_info).takeIf { it == loginError } }
        assertEquals(View.GONE, view(medium, R.id.widget_list).visibility)
    }
}
