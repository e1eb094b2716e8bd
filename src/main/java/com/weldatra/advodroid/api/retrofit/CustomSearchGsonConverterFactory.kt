/*
 * Retrofit converter factory that shares JsonUtil's single Gson, so API JSON and stored JSON parse
 * alike.
 */
package com.weldatra.advodroid.api.retrofit

import com.weldatra.advodroid.util.network.JsonUtil
import retrofit2.converter.gson.GsonConverterFactory

object CustomSearchGsonConverterFactory {
    fun create(): GsonConverterFactory = GsonConverterFactory.create(JsonUtil.gson)
}
