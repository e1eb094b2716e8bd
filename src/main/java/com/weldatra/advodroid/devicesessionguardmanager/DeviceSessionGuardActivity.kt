package com.weldatra.advodroid.devicesessionguardmanager

import android.app.Activity
import android.os.Bundle
import com.weldatra.advodroid.WeldaTraApplication

/**
 * The device session guard screen; its own feature lies outside this code.
 */
class DeviceSessionGuardActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeldaTraApplication.getInstance().isDeviceSessionGuardShown = true
    }
}
