package com.weldatra.advodroid

import com.weldatra.advodroid.statemanagers.AppStateManager

/**
 * The stored app state goes under both names.
 */
typealias StateManager = AppStateManager
