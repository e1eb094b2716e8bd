/*
 * Builds the app-scheme deep-link route for the assistant inbox.
 */
package com.weldatra.advodroid.deeplinking.router

object RouteHelper {
    fun assistantInboxRoute() = "advodroid://assistant/inbox"
}
