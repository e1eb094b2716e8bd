/*
 * Bootstrap answer model; absent fields give a null bootstrap and a false reset flag.
 */
package com.weldatra.advodroid.api.retrofit.models

class BootStrapResponse(private val bootstrap: BootStrap? = null) {
    fun getBootStrap() = bootstrap

    class BootStrap(private val resetRequired: Boolean = false) {
        fun isResetRequired() = resetRequired
    }
}
