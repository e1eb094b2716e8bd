/*
 * One shared Gson; fromJson of a null string gives null.
 */
package com.weldatra.advodroid.util.network

import com.google.gson.Gson

object JsonUtil {
    val gson = Gson()

    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)
}
