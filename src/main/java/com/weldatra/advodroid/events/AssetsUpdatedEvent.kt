package com.weldatra.advodroid.events

/**
 * Posted on EventBus when a program's asset files are downloaded: file name to content.
 */
class AssetsUpdatedEvent(private val assetsData: Map<String, String>) {
    fun getAssetsData() = assetsData
}
