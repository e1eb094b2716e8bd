package com.weldatra.advodroid.api.base

/**
 * Keeps the ServiceInfoManager that the API clients take their base URLs from.
 */
open class BaseService {
    lateinit var baseUrl: ServiceInfoManager
        private set

    fun initServiceInfoManager(serviceInfoManager: ServiceInfoManager) {
        baseUrl = serviceInfoManager
    }
}
