/*
 * Keeps the one Application instance in a static field, opens Hilt's singleton graph to
 * framework-built classes and supplies a per-install id. The field is set during construction, so
 * getInstance, appComponent and AppStateManager.prefs, which mUniqueId uses, work only after that.
 */
package com.weldatra.advodroid

import android.app.Application
import com.weldatra.advodroid.assistantWidget.inbox.AssistantInboxDataProvider
import com.weldatra.advodroid.assistantWidget.inbox.AssistantInboxWidgetSmall
import com.weldatra.advodroid.statemanagers.AppStateManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent
import java.util.UUID

@HiltAndroidApp(Application::class)
class WeldaTraApplication : Hilt_WeldaTraApplication() {
    var isEditor = false

    // Set by DeviceSessionGuardActivity when it opens.
    var isDeviceSessionGuardShown = false

    init {
        // Before this runs, getInstance throws because the lateinit field is still unset.
        instance = this
    }

    /**
     * Members-injects the classes that the framework creates.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface AppComponent {
        fun inject(widget: AssistantInboxWidgetSmall)
        fun inject(dataProvider: AssistantInboxDataProvider)
    }

    companion object {
        private const val UNIQUE_ID = "unique_id"
        private lateinit var instance: WeldaTraApplication

        @JvmStatic
        fun getInstance(): WeldaTraApplication = instance

        /**
         * Each call looks the entry point up again from the application's component.
         */
        fun appComponent(): AppComponent =
            EntryPointAccessors.fromApplication(instance, AppComponent::class.java)

        /**
         * The install id: made on first use and kept in the app state.
         */
        val mUniqueId: String
            get() = AppStateManager.prefs().getString(UNIQUE_ID, null)
                ?: UUID.randomUUID().toString().also {
                    // The first read writes a fresh UUID; apply updates memory at once, so later
                    // reads return the same id.
                    AppStateManager.prefs().edit().putString(UNIQUE_ID, it).apply()
                }
    }
}
