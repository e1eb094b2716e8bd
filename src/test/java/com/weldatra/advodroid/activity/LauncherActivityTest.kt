/*
 * Drives LauncherActivity through Robolectric against the mock backend from AppTest and checks
 * which screen it starts next, judged from stored app state, program asset files, the program
 * cache and server replies. Each test seeds preferences with putState, may write asset files or
 * queue responses, launches through launch(), then waits with awaitScreen for the next started
 * intent. Every controller goes into launched so the @After hook can tear each one down in pause,
 * stop, destroy order. Some tests launch several times; awaitScreen consumes each started intent,
 * so each launch is checked against its own next screen.
 */
package com.weldatra.advodroid.activity

import android.content.Intent
import com.weldatra.advodroid.AppTest
import com.weldatra.advodroid.AssetManager
import com.weldatra.advodroid.R
import com.weldatra.advodroid.WeldaTraApplication
import com.weldatra.advodroid.api.retrofit.models.Program
import com.weldatra.advodroid.devicesessionguardmanager.DeviceSessionGuardActivity
import com.weldatra.advodroid.login.LoginBootStrapActivity
import com.weldatra.advodroid.login.multitenant.MultiTenantLoginActivity
import com.weldatra.advodroid.login.programlist.MultitenantProgamListActivity
import com.weldatra.advodroid.login.programlist.ProgramListActivity
import com.weldatra.advodroid.statemanagers.AppStateManager
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild

class LauncherActivityTest : AppTest() {
    private val launched = ArrayList<ActivityController<LauncherActivity>>()
    /**
     * Stored under the bootstrap_json key. In routesFromStoredState, adding it moves routing from
     * LoginBootStrapActivity to one of the program lists or the multi-tenant login.
     */
    private val bootstrap = "bootstrap_json" to """{"bootstrap":{"resetRequired":false}}"""
    /**
     * Served for /programs/p1 and stored as new_program_json; its css and js paths are the ones
     * the path-keyed dispatcher in the download test answers.
     */
    private val program = """{"id":"p1","name":"Alpha","cssUrl":"assets/p1.css","jsUrl":"assets/p1.js"}"""

    @After
    fun destroyLaunchers() {
        // Destroyed, the launchers leave EventBus.
        launched.forEach { it.pause().stop().destroy() }
    }

    /**
     * Builds the launcher with the MAIN and LAUNCHER intent, runs setup (create, start, resume)
     * and records the controller for teardown.
     */
    private fun launch(): LauncherActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, LauncherActivity::class.java)
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().also { launched.add(it) }.get()
    }

    /**
     * Puts css and js files in program p1's asset directory so the assets count as present; mkdirs
     * creates the directory on first use.
     */
    private fun writeAssets() {
        val dir = AssetManager.getProgramAssetsDir(app, "p1").apply { mkdirs() }
        File(dir, AssetManager.getCssFileName()).writeText("css")
        File(dir, AssetManager.getJsFileName()).writeText("js")
    }

    @Test
    fun launchShowsLoadingScreenAndOpensMainForStoredProgram() {
        // With a stored program, bootstrap and assets, the launcher shows its compose view,
        // fetches the program, caches the name Alpha and hands off to MainActivity, finishing
        // itself.
        putState("program_id" to "p1", bootstrap)
        writeAssets()
        server.enqueue(MockResponse().setBody(program))
        val launcher = launch()
        assertNotNull(launcher.findViewById(R.id.compose_view))

        assertEquals(MainActivity::class.java.name, awaitScreen().component?.className)
        assertTrue(launcher.isFinishing)
        // takeRequest returns the first recorded request, so the program fetch must be the first
        // call the server saw.
        assertEquals("/programs/p1", server.takeRequest().path)
        assertEquals("Alpha", launcher.mProgramDataCacheManager.programName())
    }

    @Test
    fun routesFromStoredState() {
        // Each case pairs stored state with the expected screen. A program id without bootstrap
        // still goes to LoginBootStrapActivity, so bootstrap is checked before the program.
        val cases = listOf(
            arrayOf<Pair<String, Any>>() to LoginBootStrapActivity::class.java,
            arrayOf<Pair<String, Any>>(bootstrap) to ProgramListActivity::class.java,
            arrayOf(bootstrap, "multi_tenant" to true, "multi_tenant_logged_in" to true) to MultitenantProgamListActivity::class.java,
            arrayOf(bootstrap, "multi_tenant" to true) to MultiTenantLoginActivity::class.java,
            arrayOf<Pair<String, Any>>("program_id" to "p1") to LoginBootStrapActivity::class.java
        )
        // Clearing preferences first keeps one case's state out of the next; map keeps each
        // started intent so extras can be checked by index afterwards.
        val intents = cases.map { (state, screen) ->
            AppStateManager.prefs().edit().clear().commit()
            putState(*state)
            assertTrue(launch().isFinishing)
            awaitScreen().also { assertEquals(screen.name, it.component?.className) }
        }
        // Index 2 is the logged-in multi-tenant case and index 3 the not-logged-in one, which must
        // carry the default login type.
        assertTrue(intents[2].getBooleanExtra(MultitenantProgamListActivity.EXTRA_LOGGED_IN, false))
        assertFalse(intents[2].getBooleanExtra(MultitenantProgamListActivity.EXTRA_SHOW_BACK, true))
        assertEquals("default", intents[3].getStringExtra(MultiTenantLoginActivity.EXTRA_LOGIN_TYPE))
    }

    @Test
    fun unsafeDeviceStaysOnLauncher() {
        // Adding test-keys to the build tags makes the launcher stop: it does not finish, starts
        // no screen and makes no request, although the state and assets would otherwise lead to
        // MainActivity.
        ShadowBuild.setTags("release-keys,test-keys")
        putState("program_id" to "p1", bootstrap)
        writeAssets()
        assertFalse(launch().isFinishing)
        assertNull(nextScreen())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun missingAssetsOpenAssetsLoadingOrMain() {
        // Not cached: the stored new-program JSON goes on.
        putState("program_id" to "p1", bootstrap, "new_program_json" to program)
        // With no asset files and an empty cache, the stored JSON is passed unchanged to
        // AssetsLoadingActivity.
        launch()
        var intent = awaitScreen()
        assertEquals(AssetsLoadingActivity::class.java.name, intent.component?.className)
        assertEquals(program, intent.getStringExtra(AssetsLoadingActivity.EXTRA_PROGRAM_JSON))

        // A cached program with asset URLs wins over the stored JSON: the extra is built from the
        // cache, so it contains assets/c.css.
        programCache().selectProgram(Program("p1", cssUrl = "assets/c.css", jsUrl = "assets/c.js"))
        launch()
        intent = awaitScreen()
        assertEquals(AssetsLoadingActivity::class.java.name, intent.component?.className)
        assertTrue(intent.getStringExtra(AssetsLoadingActivity.EXTRA_PROGRAM_JSON)!!.contains("assets/c.css"))

        // A cached program without asset URLs leads to the program fetch and MainActivity, though
        // no asset files exist.
        programCache().selectProgram(Program("p1"))
        server.enqueue(MockResponse().setBody(program))
        launch()
        assertEquals(MainActivity::class.java.name, awaitScreen().component?.className)
    }

    @Test
    fun goToMainOpensGuardOrMainOrNothing() {
        putState("program_id" to "p1", bootstrap)
        writeAssets()
        // On error, only an editor gets MainActivity.
        server.enqueue(MockResponse().setResponseCode(500))
        val launcher = launch()
        // After the 500 a non-editor gets no next screen, so the test waits for the launcher to
        // finish before checking nothing started.
        awaitMain { launcher.isFinishing.takeIf { it } }
        assertNull(nextScreen())

        // isEditor is app-wide state; it is set back to false below so the guard case runs as a
        // non-editor.
        WeldaTraApplication.getInstance().isEditor = true
        server.enqueue(MockResponse().setResponseCode(500))
        launch()
        assertEquals(MainActivity::class.java.name, awaitScreen().component?.className)

        WeldaTraApplication.getInstance().isEditor = false
        // With a session and the guard flag, a successful fetch sends the user to
        // DeviceSessionGuardActivity instead of MainActivity.
        putState("session_id" to "s1", "device_session_guard_enabled" to true)
        server.enqueue(MockResponse().setBody(program))
        launch()
        assertEquals(DeviceSessionGuardActivity::class.java.name, awaitScreen().component?.className)
    }

    @Test
    fun downloadedAssetsAreWrittenThenMainOpens() {
        putState("program_id" to "p1", bootstrap, "new_program_json" to program)
        val bodies = mapOf("/assets/p1.css" to "body {}", "/assets/p1.js" to "run()", "/programs/p1" to program)
        // Answers by path, so the asset downloads and program fetch may arrive in any order;
        // getValue throws for any path not in bodies.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(bodies.getValue(request.path!!))
        }
        launch()
        // The OS starts the screen that the launcher asked for.
        val loading = Robolectric.buildActivity(AssetsLoadingActivity::class.java, awaitScreen()).setup().get()

        // AssetsLoadingActivity, not the launcher, starts MainActivity once downloads finish, and
        // finishes itself.
        assertEquals(MainActivity::class.java.name, awaitScreen().component?.className)
        assertTrue(loading.isFinishing)
        // The files must hold the served bodies, showing each download was saved under p1's asset
        // directory.
        val dir = AssetManager.getProgramAssetsDir(app, "p1")
        assertEquals("body {}", File(dir, AssetManager.getCssFileName()).readText())
        assertEquals("run()", File(dir, AssetManager.getJsFileName()).readText())
    }
}
