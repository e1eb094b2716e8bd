package com.weldatra.advodroid

import android.os.Looper
import com.weldatra.advodroid.api.retrofit.RetrofitHelper
import com.weldatra.advodroid.assistantWidget.inbox.AssistantInboxWidgetSmall
import com.weldatra.advodroid.statemanagers.AppStateManager
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A test of the app against a local mock backend.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        RetrofitHelper.overrideUrl = server.url("/").toString()
    }

    @After
    fun stopServer() {
        server.shutdown()
        RetrofitHelper.overrideUrl = null
    }

    /**
     * Writes values into the stored app state.
     */
    fun putState(vararg values: Pair<String, Any>) {
        val editor = AppStateManager.prefs().edit()
        for ((key, value) in values) {
            if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        }
        editor.commit()
    }

    /**
     * Robolectric creates the widget providers, and through them this cache, before a test
     * starts, so tests fill it through its own calls.
     */
    fun programCache() = AssistantInboxWidgetSmall().mProgramDataCacheManager

    /**
     * Runs the main looper while background work goes on, until the condition gives a value.
     */
    fun <T : Any> awaitMain(condition: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out")
        throw AssertionError()
    }

    fun awaitScreen() = awaitMain { shadowOf(app).nextStartedActivity }

    fun nextScreen() = shadowOf(app).nextStartedActivity?.component?.className
}
