/*
 * Every accessor goes through prefs(), which fetches the named SharedPreferences from the
 * application instance, so none of it works before WeldaTraApplication is constructed.
 */
package com.weldatra.advodroid.statemanagers

import android.content.Context
import android.content.SharedPreferences
import com.weldatra.advodroid.WeldaTraApplication

/**
 * The stored app state, in one SharedPreferences file.
 */
object AppStateManager {
    private const val PREFS_NAME = "app_state"

    fun prefs(): SharedPreferences =
        WeldaTraApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun get(key: String): String? = prefs().getString(key, null)

    /**
     * apply() changes memory at once and writes the file in the background; a null value removes
     * the key.
     */
    private fun set(key: String, value: String?) = prefs().edit().putString(key, value).apply()

    fun getSessionId() = get("session_id")

    fun setSessionId(sessionId: String?) = set("session_id", sessionId)

    /**
     * Missing and empty ids both count as no session; AuthInterceptor clears the id on a 401.
     */
    fun isSessionActive() = !getSessionId().isNullOrEmpty()

    fun getProgramId() = get("program_id")

    /**
     * Reads the same stored key as getProgramId.
     */
    fun getCurrentProgramId() = getProgramId()

    fun getNewProgramJsonData() = get("new_program_json")

    fun getBootStrapJson() = get("bootstrap_json")

    fun setBootStrapJson(json: String?) = set("bootstrap_json", json)

    fun setPendingState(state: String?) = set("pending_state", state)

    fun isMultiTenant() = prefs().getBoolean("multi_tenant", false)

    fun isMultiTenantLoggedIn() = prefs().getBoolean("multi_tenant_logged_in", false)
}
