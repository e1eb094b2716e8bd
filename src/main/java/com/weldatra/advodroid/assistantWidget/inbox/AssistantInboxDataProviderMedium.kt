/*
 * Changes only the provider class that receives the data broadcast, so medium widgets redraw.
 */
package com.weldatra.advodroid.assistantWidget.inbox

import android.content.Context
import android.content.Intent

/**
 * Rows of the medium inbox widget.
 */
class AssistantInboxDataProviderMedium(context: Context, intent: Intent) :
    AssistantInboxDataProvider(context, intent) {
    override val providerClass: Class<*> = AssistantInboxWidgetMedium::class.java
}
