package com.weldatra.advodroid.security

import android.content.Context
import android.os.Build
import java.io.File

object RootDetectionUtil {
    private val rootPaths = arrayOf(
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    )

    /**
     * Not safe when the build is signed with test keys or an su binary or the Superuser app is in
     * the usual system paths.
     */
    fun isDeviceSafe(context: Context) =
        Build.TAGS?.contains("test-keys") != true && rootPaths.none { File(it).exists() }
}
