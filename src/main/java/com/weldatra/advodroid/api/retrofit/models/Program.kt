/*
 * Program model from the backend; ProgramDataCacheManager keys its map by id.
 */
package com.weldatra.advodroid.api.retrofit.models

data class Program(
    val id: String,
    val slug: String? = null,
    val name: String? = null,
    val iconUrl: String? = null,
    // The background assets.
    val cssUrl: String? = null,
    val jsUrl: String? = null
) {
    /**
     * True only when both asset URLs are non-null and non-empty.
     */
    fun hasValidBackgroundAssets() = !cssUrl.isNullOrEmpty() && !jsUrl.isNullOrEmpty()
}
