package com.weldatra.advodroid.api.base

import android.content.Context
import com.weldatra.advodroid.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The backend's URLs, all built on the root URL setting (R.string.api_root_url). rootUrl and
 * assistantUrl end without "/", the others with it.
 */
class ServiceInfoManager @Inject constructor(@ApplicationContext context: Context) {
    private val root = context.getString(R.string.api_root_url)

    private fun url(vararg parts: String?) = parts.filterNotNull().joinToString("/", "$root/", "/")

    fun rootUrl(): String = root

    fun assistantUrl() = "$root/assistant"

    fun defaultUrl() = url("api")

    fun serviceUrl(programIdSlug: String? = null) = url("service", programIdSlug)

    fun programApiUrl(version: String, programIdSlug: String? = null) =
        url("api", version, programIdSlug)
}
