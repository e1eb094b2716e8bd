package com.weldatra.advodroid.devicesessionguardmanager

import com.weldatra.advodroid.StateManager

class DeviceSessionGuardManager {
    companion object {
        // A flag of the stored app state.
        fun isEnabled() = StateManager.prefs().getBoolean("device_session_guard_enabled", false)
    }
}
