/*
 * OkHttp interceptor that checks the device's active network before each request proceeds.
 */
package com.weldatra.advodroid.api.retrofit.interceptors

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails the request before it is sent when no network is connected.
 */
class ConnectivityInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as offline; the thrown IOException reaches callers like any
        // other network failure.
        if (connectivityManager.activeNetworkInfo?.isConnected != true) {
            throw IOException("No network connection")
        }
        return chain.proceed(chain.request())
    }
}
