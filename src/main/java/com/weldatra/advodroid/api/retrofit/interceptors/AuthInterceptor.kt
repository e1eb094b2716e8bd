package com.weldatra.advodroid.api.retrofit.interceptors

import com.weldatra.advodroid.StateManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A 401 answer clears the stored session, so the app and the widget count as logged out.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            StateManager.setSessionId(null)
        }
        return response
    }
}
