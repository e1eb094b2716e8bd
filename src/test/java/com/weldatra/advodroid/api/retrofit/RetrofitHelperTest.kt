/*
 * Checks how RetrofitHelper, built from ServiceInfoManager, the app and the program cache, chooses
 * base URLs, adds headers, follows program selection, reacts to a 401 and to lost connectivity,
 * and cancels calls. The mock server from AppTest answers the requests, which are made through
 * assistantApiAccessor.getInbox and read back with takeRequest. Tests that inspect the
 * service-info URLs first clear overrideUrl, since AppTest sets it before each test.
 */
package com.weldatra.advodroid.api.retrofit

import android.net.ConnectivityManager
import android.os.Looper
import androidx.startup.InitializationProvider
import com.weldatra.advodroid.AppTest
import com.weldatra.advodroid.StateManager
import com.weldatra.advodroid.WeldaTraApplication
import com.weldatra.advodroid.activity.MainActivity
import com.weldatra.advodroid.api.base.ServiceInfoManager
import com.weldatra.advodroid.api.retrofit.models.Program
import java.io.IOException
import java.util.TimeZone
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

class RetrofitHelperTest : AppTest() {
    /**
     * Base URL expected from service info when overrideUrl is null; each client's URL is this root
     * plus a fixed path.
     */
    private val root = "https://api.weldatra.example/"

    private fun retrofitHelper() = RetrofitHelper(ServiceInfoManager(app), app, programCache())

    @Test
    fun clientsTakeTheirUrlsFromServiceInfoUnlessOverridden() {
        RetrofitHelper.overrideUrl = null
        val helper = retrofitHelper()
        // The base client uses the root as is; the general, v2 and default clients add service/,
        // api/v2/ and api/.
        assertEquals(root, helper.getBaseRetrofit().baseUrl().toString())
        assertEquals("${root}service/", helper.generalRetrofit.baseUrl().toString())
        assertEquals("${root}api/v2/", helper.v2Retrofit.baseUrl().toString())
        assertEquals("${root}api/", helper.defaultRetrofitAccessor.baseUrl().toString())

        // Setting the override on an already built helper still changes the default accessor's
        // base URL.
        RetrofitHelper.overrideUrl = server.url("/").toString()
        assertEquals(server.url("/"), helper.defaultRetrofitAccessor.baseUrl())
    }

    @Test
    fun requestsCarryTheAppHeaders() {
        putState("session_id" to "s1")
        server.enqueue(MockResponse().setBody("[]"))
        // blockingGet waits for the reply, so the request is recorded before takeRequest reads it.
        retrofitHelper().assistantApiAccessor.getInbox().blockingGet()
        val request = server.takeRequest()
        assertEquals("/assistant/inbox", request.path)
        // Authorization carries the stored session id; the other headers carry the user agent, the
        // app's unique id and the default time zone.
        assertEquals("ExampleAuth sessionId=\"s1\"", request.getHeader("Authorization"))
        assertEquals("advodroid/5.3.2 (flavor_example-app; release)", request.getHeader("User-Agent"))
        assertEquals(WeldaTraApplication.mUniqueId, request.getHeader("X-SC-Unique-ID"))
        assertEquals(TimeZone.getDefault().id, request.getHeader("X-SC-Timezone"))
    }

    @Test
    fun selectedProgramRebuildsTheProgramClients() {
        RetrofitHelper.overrideUrl = null
        val helper = retrofitHelper()
        // As the OS does: the process starts, then an activity.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.weldatra.advodroid.androidx-startup")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        programCache().selectProgram(Program("7", slug = "alpha"))
        // Idling the main looper delivers the selection before the URLs are read. Id 7 with slug
        // alpha gives the path segment 7alpha/.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("${root}api/v2/7alpha/", helper.v2Retrofit.baseUrl().toString())
        assertEquals("${root}service/7alpha/", helper.generalRetrofit.baseUrl().toString())
    }

    @Test
    fun unauthorizedClearsTheSessionAndNoNetworkFails() {
        putState("session_id" to "s1")
        server.enqueue(MockResponse().setResponseCode(401))
        val assistantApi = retrofitHelper().assistantApiAccessor
        // A 401 comes back as HttpException and also ends the stored session.
        assertTrue(assistantApi.getInbox().test().await().errors()[0] is HttpException)
        assertFalse(StateManager.isSessionActive())

        // With no active network the next call fails with IOException without reaching the server,
        // so the count stays at the one 401 request.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(assistantApi.getInbox().test().await().errors()[0] is IOException)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun cancelAllRequestsCancelsTheRequestsInFlight() {
        // NO_RESPONSE keeps the call open; takeRequest blocks until the server has it, so the
        // cancel hits a running call.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        val helper = retrofitHelper()
        helper.assistantApiAccessor.getInbox().test()
        server.takeRequest()
        helper.cancelAllRequests()
        // The base client's dispatcher holds exactly one running call, which must now be canceled.
        val client = helper.getBaseRetrofit().callFactory() as OkHttpClient
        assertTrue(client.dispatcher.runningCalls().single().isCanceled())
    }
}
