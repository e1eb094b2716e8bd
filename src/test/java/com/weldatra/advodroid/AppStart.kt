package com.weldatra.advodroid

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.google.gson.JsonParser
import com.weldatra.advodroid.activity.LauncherActivity
import com.weldatra.advodroid.api.retrofit.RetrofitHelper
import com.weldatra.advodroid.assistantWidget.inbox.AssistantInboxWidgetSmall
import com.weldatra.advodroid.statemanagers.AppStateManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README), left out of the plain test run. Robolectric is the Android host, and this
 * class does the OS's part: it writes the app state file given as -Dstate into the app's storage,
 * points the app at the backend given as -Dbackend, starts the InitializationProvider and sends
 * the launcher intent. While the main looper runs, it starts each screen that the app opens and
 * prints it, until the launcher has moved on. Then it places one small inbox widget and prints
 * what the widget shows after its update.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    private fun runMainLooperUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun start() {
        val editor = AppStateManager.prefs().edit()
        for ((key, value) in JsonParser.parseString(File(System.getProperty("state")).readText()).asJsonObject.entrySet()) {
            when {
                value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> editor.putBoolean(key, value.asBoolean)
                value.isJsonPrimitive -> editor.putString(key, value.asString)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.commit()
        RetrofitHelper.overrideUrl = System.getProperty("backend")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.weldatra.advodroid.androidx-startup")

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity::class.java)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, launch).setup().get()
        runMainLooperUntil {
            shadowOf(app).nextStartedActivity?.let { screen ->
                val extras = screen.extras?.let { bundle -> bundle.keySet().associateWith { bundle.get(it) } }
                println("Screen: ${screen.component?.shortClassName} data=${screen.data} extras=$extras")
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(screen.component!!.className) as Class<Activity>, screen).setup()
            }
            launcher.isFinishing && shadowOf(app).peekNextStartedActivity() == null
        }
        if (!launcher.isFinishing) println("Screen: stays on the launcher")

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(AssistantInboxWidgetSmall::class.java, R.layout.assistant_inbox_widget_small)
        val text = { viewId: Int -> widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!! }
        runMainLooperUntil { text(R.id.widget_info).text.isNotEmpty() || text(R.id.widget_error).visibility == View.VISIBLE }
        println("Small widget: program=${text(R.id.widget_program_name).text} info=${text(R.id.widget_info).text} " +
            "error=${text(R.id.widget_error).text.takeIf { text(R.id.widget_error).visibility == View.VISIBLE }}")
    }
}
