/*
 * Builds the Retrofit clients and API service proxies used to reach the server, one client per
 * base URL, and keeps them for reuse. Each client or proxy is created the first time its getter is
 * read and is kept in a nullable backing field. When the selected program changes, the observer
 * registered in init rebuilds every field, so later reads target that program's URLs. Base URLs
 * come from baseUrl, but a non-blank overrideUrl replaces any of them. All clients share one
 * OkHttp Dispatcher and the same interceptor chain, which stamps locale, timezone, id and fallback
 * session headers onto each request.
 */
package com.weldatra.advodroid.api.retrofit

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.weldatra.advodroid.WeldaTraApplication
import com.weldatra.advodroid.StateManager
import com.weldatra.advodroid.api.base.BaseService
import com.weldatra.advodroid.api.base.ServiceInfoManager
import com.weldatra.advodroid.api.network.UserAgentInterceptor
import com.weldatra.advodroid.api.retrofit.exception.ResultCallAdapterFactory
import com.weldatra.advodroid.api.retrofit.interceptors.AuthInterceptor
import com.weldatra.advodroid.api.retrofit.interceptors.ConnectivityInterceptor
import com.weldatra.advodroid.cache.ProgramDataCacheManager
import com.weldatra.advodroid.datarepository.search.datasource.SearchApiService
import java.util.Locale
import java.util.TimeZone
import javax.inject.Singleton
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Singleton
class RetrofitHelper(
    private val serviceInfoManager: ServiceInfoManager,
    private val context: Context,
    private val programDataCacheManager: ProgramDataCacheManager
) : BaseService() {

    /**
     * Assigned in rebuildServices but not read by any getter here.
     */
    private var _authApiGeneral: AuthenticationApiService? = null
    private var _baseRetrofit: Retrofit? = null
    private var _assistantRetrofit: Retrofit? = null

    val contentGeneralAccessor: ContentApiService
        get() = contentGeneral

    val authDefaultAccessor: AuthenticationApiService
        get() = authDefault

    val assistantApiAccessor: AssistantApiService
        get() = assistantApi

    /**
     * Not cached: each read builds a new client on the default URL.
     */
    val defaultRetrofitAccessor: Retrofit
        get() = defaultRetrofit()

    private var _generalRetrofit: Retrofit? = null
    private var _mobileRetrofit: Retrofit? = null
    private var _v3Retrofit: Retrofit? = null
    private var _v2Retrofit: Retrofit? = null
    private var _v1Retrofit: Retrofit? = null

    /**
     * Lazy pattern used throughout: the field stays null until the first read, is then kept, and
     * is replaced wholesale by rebuildServices. Before any program is selected, the program value
     * passed is null.
     */
    val generalRetrofit: Retrofit
        get() {
            if (_generalRetrofit == null) {
                _generalRetrofit = serviceRetrofit()
            }
            return _generalRetrofit!!
        }

    val v2Retrofit: Retrofit
        get() {
            if (_v2Retrofit == null) {
                // The null program value gives the unscoped v2 URL; rebuildServices later swaps in
                // a client built with the selected program.
                _v2Retrofit = programRetrofit("v2", null)
            }
            return _v2Retrofit!!
        }

    val v3Retrofit: Retrofit
        get() {
            if (_v3Retrofit == null) {
                _v3Retrofit = programRetrofit("v3", null)
            }
            return _v3Retrofit!!
        }

    val v1Retrofit: Retrofit
        get() {
            if (_v1Retrofit == null) {
                _v1Retrofit = programRetrofit("v1", null)
            }
            return _v1Retrofit!!
        }

    private var _assistantApi: AssistantApiService? = null
    private var _assistantApiDefault: AssistantApiService? = null

    private var _adminApi: AdminApiService? = null
    private var _searchApi: SearchApiService? = null

    // Submit

    private var _submitV2: SubmitContentApiService? = null
    private var _submitV3: SubmitContentApiService? = null
    private var _submitGeneral: SubmitContentApiService? = null

    val submitV2: SubmitContentApiService
        get() {
            if (_submitV2 == null) {
                _submitV2 = v2Retrofit.create(SubmitContentApiService::class.java)
            }
            return _submitV2!!
        }

    val submitV3: SubmitContentApiService
        get() {
            if (_submitV3 == null) {
                _submitV3 = v3Retrofit.create(SubmitContentApiService::class.java)
            }
            return _submitV3!!
        }

    val submitGeneral: SubmitContentApiService
        get() {
            if (_submitGeneral == null) {
                _submitGeneral = generalRetrofit.create(SubmitContentApiService::class.java)
            }
            return _submitGeneral!!
        }

    // Search

    val searchApi: SearchApiService
        get() {
            // Shares generalRetrofit, so after a rebuild it follows the selected program.
            if (_searchApi == null) {
                _searchApi = generalRetrofit.create(SearchApiService::class.java)
            }
            return _searchApi!!
        }

    private var _feedV3: FeedApiService? = null
    private var _feedV2: FeedApiService? = null
    private var _feedGeneral: FeedApiService? = null

    fun feedV3(): FeedApiService {
        if (_feedV3 == null) {
            _feedV3 = v3Retrofit.create(FeedApiService::class.java)
        }
        return _feedV3!!
    }

    fun feedV2(): FeedApiService {
        if (_feedV2 == null) {
            _feedV2 = v2Retrofit.create(FeedApiService::class.java)
        }
        return _feedV2!!
    }

    fun getFeedGeneral(): FeedApiService {
        if (_feedGeneral == null) {
            _feedGeneral = generalRetrofit.create(FeedApiService::class.java)
        }
        return _feedGeneral!!
    }

    // User actions
    private var _userActionV3: UserActionApiService? = null
    private var _userActionV2: UserActionApiService? = null
    private var _userActionGeneral: UserActionApiService? = null

    /**
     * Not cached: each call returns a new client, and no program value is passed, so the URL is
     * not scoped to the selected program.
     */
    fun versionedRetrofit(version: String): Retrofit {
        return createRetrofit(baseUrl.programApiUrl(version))
    }

    fun getUserActionV3(): UserActionApiService {
        if (_userActionV3 == null) {
            _userActionV3 = v3Retrofit.create(UserActionApiService::class.java)
        }
        return _userActionV3!!
    }

    fun getUserActionV2(): UserActionApiService {
        if (_userActionV2 == null) {
            _userActionV2 = v2Retrofit.create(UserActionApiService::class.java)
        }
        return _userActionV2!!
    }
    // Content
    private var _contentV2: ContentApiService? = null
    private var _contentGeneral: ContentApiService? = null

    private var _authV2: AuthenticationApiService? = null
    private var _authV1: AuthenticationApiService? = null
    private var _authDefault: AuthenticationApiService? = null


    val authV2: AuthenticationApiService
        get() {
            if (_authV2 == null) {
                _authV2 = v2Retrofit.create(AuthenticationApiService::class.java)
            }
            return _authV2!!
        }

    val authV1: AuthenticationApiService
        get() {
            if (_authV1 == null) {
                _authV1 = v1Retrofit.create(AuthenticationApiService::class.java)
            }
            return _authV1!!
        }

    /**
     * Built from versionedRetrofit("default"), so unlike authV1 and authV2 it never carries the
     * selected program.
     */
    private val authDefault: AuthenticationApiService
        get() {
            if (_authDefault == null) {
                _authDefault = versionedRetrofit("default").create(AuthenticationApiService::class.java)
            }
            return _authDefault!!
        }

    /**
     * Uses its own serviceRetrofit() client rather than generalRetrofit, with no program value, so
     * its URL stays unscoped even after a rebuild.
     */
    private val contentGeneral: ContentApiService
        get() {
            if (_contentGeneral == null) {
                _contentGeneral = serviceRetrofit().create(ContentApiService::class.java)
            }
            return _contentGeneral!!
        }
    val contentV2: ContentApiService
        get() {
            if (_contentV2 == null) {
                _contentV2 = v2Retrofit.create(ContentApiService::class.java)
            }
            return _contentV2!!
        }

    private val assistantRetrofit: Retrofit
        get() {
            if (_assistantRetrofit == null) {
                _assistantRetrofit = assistantBaseRetrofit()
            }
            return _assistantRetrofit!!
        }

    // Shared by every client built here, so cancelAllRequests reaches all their calls.
    private val dispatcher = Dispatcher()

    /**
     * Cancels both queued and running calls on every client built here, because they all share
     * this dispatcher. Clients and proxies are kept, so new calls still work afterwards.
     */
    fun cancelAllRequests() {
        dispatcher.cancelAll()
    }

    fun getBaseRetrofit(): Retrofit {
        if (_baseRetrofit == null) {
            _baseRetrofit = rootRetrofit()
        }
        return _baseRetrofit!!
    }

    /**
     * Built on the root URL client, whereas assistantApiDefault below uses the assistant URL
     * client.
     */
    private val assistantApi: AssistantApiService
        get() {
            if (_assistantApi == null) {
                _assistantApi = getBaseRetrofit().create(AssistantApiService::class.java)
            }
            return _assistantApi!!
        }
    val assistantApiDefault: AssistantApiService
        get() {
            if (_assistantApiDefault == null) {
                _assistantApiDefault = assistantRetrofit.create(AssistantApiService::class.java)
            }
            return _assistantApiDefault!!
        }

    val adminApi: AdminApiService
        get() {
            if (_adminApi == null) {
                _adminApi = adminRetrofit().create(AdminApiService::class.java)
            }
            return _adminApi!!
        }

    private fun programRetrofit(version: String, selectedProgramIdSlug: String?): Retrofit {
        // The override wins over both the version and the program value. For example, with
        // overrideUrl blank, version "v3" and a selected program, the URL comes from
        // baseUrl.programApiUrl("v3", slug).
        val baseurl = if (overrideUrl.isNullOrBlank()) baseUrl.programApiUrl(version, selectedProgramIdSlug) else overrideUrl
        val okHttpClient = createOkHttpClient(false)
        // Uses the plain GsonConverterFactory, while every client from createRetrofit uses
        // CustomSearchGsonConverterFactory, so the v1, v2 and v3 clients parse bodies differently
        // from the rest.
        return Retrofit.Builder()
                .baseUrl(baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ResultCallAdapterFactory())
                .client(okHttpClient)
                .build()
    }

    val mobileRetrofit: Retrofit
        get() {
            if (_mobileRetrofit == null) {
                _mobileRetrofit = buildMobileRetrofit()
            }
            return _mobileRetrofit!!
        }

    /**
     * OkHttp runs application interceptors in the order they are added: header stamping first,
     * then the connectivity check, then AuthInterceptor. It runs the user-agent network
     * interceptor last, just before the request goes out.
     */
    private fun createOkHttpClient(addCache: Boolean): OkHttpClient {
        return OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .addNetworkInterceptor(UserAgentInterceptor("advodroid/5.3.2 (flavor_example-app; release)"))
                .addInterceptor { chain ->
                    val request = chain.request()
                    // Replaces the outgoing request with a copy that carries the standard app
                    // headers before the later interceptors see it.
                    val newRequest = buildRequest(request, false)
                    chain.proceed(newRequest)
                }
                .addInterceptor(ConnectivityInterceptor(context))
                .addInterceptor(AuthInterceptor())
                .build()
    }


    private fun buildRequest(request: Request, s3Upload: Boolean): Request {
        // Copying method and body keeps POST or PUT payloads intact on the rebuilt request.
        val requestBuilder = request.newBuilder().method(request.method, request.body)
        if (s3Upload) {
            // The s3Upload branch adds only the ACL header and none of the locale or session
            // headers.
            requestBuilder.addHeader("x-amz-acl", "bucket-owner-full-control")
        } else {
            requestBuilder.addHeader("Content-Type", "application/vnd.api+json")
            // toString gives the underscore form, for example "en_US", while Accept-Language below
            // uses the BCP 47 tag "en-US".
            val locale = Locale.getDefault().toString()
            requestBuilder.addHeader("X-SC-Locale", locale)
            requestBuilder.addHeader("X-SC-Unique-ID", WeldaTraApplication.mUniqueId)
            requestBuilder.addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
            requestBuilder.addHeader("X-SC-Timezone", TimeZone.getDefault().id)
            requestBuilder.addHeader("X-Encode-I18n", "false")
            // Falls back to the stored session only when no Authorization header was set
            val token = requestBuilder.build().header("Authorization")
            if (token.isNullOrBlank()) {
                // Reads the session id at request time, so a login or logout takes effect on the
                // next call without rebuilding clients.
                requestBuilder.addHeader("Authorization", "ExampleAuth sessionId=\"" + StateManager.getSessionId() + "\"")
            }
        }

        return requestBuilder.build()
    }


    private fun serviceRetrofit(programUrl: String? = null): Retrofit {
        return createRetrofit(baseUrl.serviceUrl(programUrl))
    }

    private fun adminRetrofit(programUrl: String? = null): Retrofit {
        // Appends a relative path to the service URL, so the result stays slash-terminated as
        // Retrofit requires. A non-blank overrideUrl replaces the whole string, suffix included.
        return createRetrofit(baseUrl.serviceUrl(programUrl) + "mobile/v1/")
    }

    fun selectedProgramRetrofit(version: String, selectedProgramIdSlug: String): Retrofit {
        return createRetrofit(baseUrl.programApiUrl(version, selectedProgramIdSlug))
    }

    private fun defaultRetrofit(): Retrofit {
        return createRetrofit(baseUrl.defaultUrl())
    }

    private fun rootRetrofit(): Retrofit {
        // Retrofit rejects a base URL that does not end in "/", so one is appended here and in
        // assistantBaseRetrofit.
        return createRetrofit("${baseUrl.rootUrl()}/")
    }

    private fun buildMobileRetrofit(): Retrofit {
        // The only builder here that passes true, which createRetrofit forwards to
        // createOkHttpClient.
        return createRetrofit(baseUrl.serviceUrl(), true)
    }

    // A non-blank override URL replaces the given one
    fun createRetrofit(requestUrl: String, mobile: Boolean = false): Retrofit {
        // Checked at build time, so changing overrideUrl affects only clients built later; cached
        // ones keep their old URL until rebuilt.
        val baseUrl = if (overrideUrl.isNullOrBlank()) requestUrl else overrideUrl
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(CustomSearchGsonConverterFactory.create())
                .addCallAdapterFactory(ResultCallAdapterFactory())
                .client(createOkHttpClient(mobile))
                .build()
    }

    private fun assistantBaseRetrofit(): Retrofit {
        return createRetrofit("${baseUrl.assistantUrl()}/")
    }

    init {
        // Runs before the observer is registered, because LiveData can call the observer straight
        // away during observe when the process lifecycle is active and a value is held.
        initServiceInfoManager(serviceInfoManager)
        // ProcessLifecycleOwner never reaches DESTROYED, so this observer stays attached for the
        // life of the process and each new selection triggers a rebuild.
        programDataCacheManager.selectedProgramLiveData().observe(ProcessLifecycleOwner.get()) {
            it?.let {
                // The id and slug are concatenated into one value, for example "12" and "news"
                // give "12news", which is passed as the program value to every URL builder.
                rebuildServices(it.id + it.slug)
            }
        }
    }

    // Recreates every client for the newly selected program
    private fun rebuildServices(selectedProgramIdSlug: String?) {
        // RETROFIT
        _v3Retrofit = programRetrofit("v3", selectedProgramIdSlug)
        // All four program-scoped clients are replaced before any proxy below is created from
        // them.
        _v2Retrofit = programRetrofit("v2", selectedProgramIdSlug)
        _v1Retrofit = programRetrofit("v1", selectedProgramIdSlug)
        _generalRetrofit = serviceRetrofit(selectedProgramIdSlug)
        // AUTH
        _authApiGeneral = generalRetrofit.create(AuthenticationApiService::class.java)
        // From here on the getters find non-null fields and so return the clients just assigned
        // above rather than building new ones.
        _authV2 = v2Retrofit.create(AuthenticationApiService::class.java)
        _authV1 = v1Retrofit.create(AuthenticationApiService::class.java)
        _authDefault = versionedRetrofit("default").create(AuthenticationApiService::class.java)
        // ASSISTANT
        _assistantRetrofit = assistantBaseRetrofit()
        // Reset here so that getBaseRetrofit in the last block returns this new root client.
        _baseRetrofit = rootRetrofit()
        // Submit
        _submitV3 = v3Retrofit.create(SubmitContentApiService::class.java)
        _submitV2 = v2Retrofit.create(SubmitContentApiService::class.java)
        _submitGeneral = generalRetrofit.create(SubmitContentApiService::class.java)
        // FEED
        _feedV3 = v3Retrofit.create(FeedApiService::class.java)
        _feedV2 = v2Retrofit.create(FeedApiService::class.java)
        _feedGeneral = generalRetrofit.create(FeedApiService::class.java)
        // ACTION
        _userActionV3 = v3Retrofit.create(UserActionApiService::class.java)
        _userActionV2 = v2Retrofit.create(UserActionApiService::class.java)
        _userActionGeneral = generalRetrofit.create(UserActionApiService::class.java)
        // ADMIN
        _adminApi = adminRetrofit(selectedProgramIdSlug).create(AdminApiService::class.java)

        // CONTENT
        _contentV2 = v2Retrofit.create(ContentApiService::class.java)
        // Unlike the other general proxies, this one takes no program value.
        _contentGeneral = serviceRetrofit().create(ContentApiService::class.java)
        _mobileRetrofit = buildMobileRetrofit()
        // Reads the assistantRetrofit getter, which returns the client assigned earlier in this
        // method.
        _assistantApiDefault = assistantRetrofit.create(AssistantApiService::class.java)
        _assistantApi = getBaseRetrofit().create(AssistantApiService::class.java)
        _searchApi = generalRetrofit.create(SearchApiService::class.java)
    }

    companion object {
        /**
         * Held in the companion, so one value applies to every instance and to every client built
         * after it is set.
         */
        var overrideUrl: String? = null
    }
}
