package com.weldatra.advodroid.assistantWidget.inbox

/**
 * Provider for the medium inbox list widget, whose rows come from AssistantInboxDataProviderMedium.
 */
class AssistantInboxWidgetMedium : AssistantInboxWidget()
