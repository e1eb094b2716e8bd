/*
 * Decides which screen to open at app launch, based on the saved bootstrap JSON, the stored
 * program id and whether the current program's CSS and JS asset files exist on disk. onResume runs
 * navigateToStart once the root check passes. With a program id and a bootstrap, it either waits
 * for the cache to report assets ready, possibly handing off to AssetsLoadingActivity, or calls
 * goToMain, which fetches program data before opening a screen. Without a program id it opens a
 * login or program list screen and finishes. An AssetsUpdatedEvent stores the new assets in the
 * background, then posts goToMain to the main thread.
 */
package com.weldatra.advodroid.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.databinding.DataBindingUtil
import com.weldatra.advodroid.AssetManager
import com.weldatra.advodroid.R
import com.weldatra.advodroid.WeldaTraApplication
import com.weldatra.advodroid.StateManager
import com.weldatra.advodroid.api.retrofit.models.BootStrapResponse
import com.weldatra.advodroid.cache.ProgramDataCacheManager
import com.weldatra.advodroid.databinding.LoadingFeedsComposeBinding
import com.weldatra.advodroid.devicesessionguardmanager.DeviceSessionGuardActivity
import com.weldatra.advodroid.devicesessionguardmanager.DeviceSessionGuardManager
import com.weldatra.advodroid.events.AssetsUpdatedEvent
import com.weldatra.advodroid.login.LoginBootStrapActivity
import com.weldatra.advodroid.login.authentication.viewcontroller.LoginViewController
import com.weldatra.advodroid.login.multitenant.MultiTenantLoginActivity
import com.weldatra.advodroid.login.programlist.MultitenantProgamListActivity
import com.weldatra.advodroid.login.programlist.ProgramListActivity
import com.weldatra.advodroid.security.RootDetectionUtil
import com.weldatra.advodroid.security.SkipSecureCheckActivity
import com.weldatra.advodroid.statemanagers.AppStateManager
import com.weldatra.advodroid.util.helpers.ProgramDataHelper
import com.weldatra.advodroid.util.network.JsonUtil
import com.weldatra.advodroid.util.ui.UIUtil
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import javax.inject.Inject
import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(ComponentActivity::class)
class LauncherActivity : Hilt_LauncherActivity(), SkipSecureCheckActivity {
    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, LauncherActivity::class.java)
        }
    }

    @Inject
    lateinit var mProgramDataCacheManager: ProgramDataCacheManager

    @Inject
    lateinit var mProgramDataHelper: ProgramDataHelper

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mViewBinder: LoadingFeedsComposeBinding

    /**
     * Holds the goToMain fetch subscription; it is disposed in onDestroy so a late result cannot
     * start screens from a destroyed activity.
     */
    private val disposables = CompositeDisposable()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A transparent bar plus the light-status-bar flag makes the status icons draw dark over
        // the launcher content.
        UIUtil.setStatusBarColor(window, Color.TRANSPARENT)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before installSplashScreen, and both come before super.onCreate, as the
        // splash screen library requires.
        setTheme(R.style.AppTheme_Launcher)
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        val intentCategories = intent.categories
        // Only a launcher-category start keeps the splash visible, and the condition always
        // returns true, so it stays up until this activity finishes; other starts show
        // LauncherScreen instead.
        if (intentCategories != null && intentCategories.contains(Intent.CATEGORY_LAUNCHER)) {
            splashScreen.setKeepOnScreenCondition { true }
        }

        mViewBinder = DataBindingUtil.setContentView<LoadingFeedsComposeBinding>(
            this,
            R.layout.loading_feeds_compose
        )
        mViewBinder.composeView.setContent {
            LauncherScreen()
        }

        // Paired with the unregister in onDestroy; onEvent only receives events posted while this
        // activity is registered.
        EventBus.getDefault().register(this)
    }

    override fun finish() {
        super.finish()
        // Zero transitions apply to every finish call here, so leaving this activity never
        // animates.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        disposables.dispose()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The asset update runs off the main thread, and goToMain is posted back because it starts
     * activities and finishes this one.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: AssetsUpdatedEvent) {
        AssetManager.updateAssets(this, event.getAssetsData())
        Handler(Looper.getMainLooper()).post {
            goToMain()
        }
    }

    override fun onResume() {
        super.onResume()
        // On an unsafe device the activity stays where it is with nothing opened; because this
        // runs on each resume, navigation is retried every time.
        if (!RootDetectionUtil.isDeviceSafe(this)) return

        navigateToStart()
    }

    private fun goToMain() {
        // On success, an editor opens no screen here. On error, only an editor opens MainActivity.
        // In every case this activity finishes. A fetch still pending from an earlier call is
        // dropped, so only one opens a screen.
        disposables.clear()
        disposables.add(mProgramDataHelper.fetchProgramData().observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Example: guard enabled, session active, not an editor, guard already shown gives the
            // else-if branch, so MainActivity opens.
            val shouldShow = DeviceSessionGuardManager.isEnabled() && StateManager.isSessionActive()
            val isEditor = WeldaTraApplication.getInstance().isEditor
            if (shouldShow && !isEditor && !WeldaTraApplication.getInstance().isDeviceSessionGuardShown) {
                startActivity(Intent(this, DeviceSessionGuardActivity::class.java).apply {
                    // CLEAR_TOP removes activities above an existing guard instance in the task.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
            } else if (!isEditor) {
                startActivity(MainActivity.newIntent(this))
            }
            finish()
        }) {
            if (WeldaTraApplication.getInstance().isEditor) {
                startActivity(MainActivity.newIntent(this))
            }
            finish()
        })
    }

    private fun navigateToStart() {
        // Null or empty stored JSON becomes a null response, which every later branch treats as
        // having no bootstrap.
        val bootstrapJson = AppStateManager.getBootStrapJson()
        val bootStrapResponse: BootStrapResponse? = if (StringUtils.isNotEmpty(bootstrapJson)) {
            JsonUtil.fromJson(bootstrapJson, BootStrapResponse::class.java)
        } else {
            null
        }
        if (StringUtils.equals("com.example.now", "com.example.partnerapp.android.googleplay") &&
            bootStrapResponse != null) {
            if (bootStrapResponse.getBootStrap()?.isResetRequired() == true) {
                AppStateManager.setBootStrapJson(null)
                startActivity(LoginBootStrapActivity.newIntent(this))
                finish()
                return
            }
        }
        val programId = StateManager.getProgramId()
        // Any pending state is cleared on every call, before routing.
        AppStateManager.setPendingState(null)

        if (StringUtils.isNotEmpty(programId)) {
            // A program id without a bootstrap sends the user back to bootstrap login.
            if (bootStrapResponse == null) {
                startActivity(LoginBootStrapActivity.newIntent(this))
                finish()
                return
            }

            // If either asset file is absent, routing waits for the cache; otherwise it fetches
            // program data directly.
            if (areAssetsMissing()) {
                loadAssetsData()
            } else {
                goToMain()
            }
        } else {
            if (bootStrapResponse != null) {
                // Multi-tenant installs open the program list when logged in and the login screen
                // otherwise; single-tenant installs go straight to ProgramListActivity.
                if (AppStateManager.isMultiTenant()) {
                    if (AppStateManager.isMultiTenantLoggedIn()) {
                        // Load Program List
                        startActivity(
                            MultitenantProgamListActivity.newIntent(
                                this,
                                true,
                                false
                            )
                        )
                    } else {
                        startActivity(
                            MultiTenantLoginActivity.newIntent(
                                this, LoginViewController.DEFAULT_LOGIN_TYPE, ""
                            )
                        )
                    }
                } else {
                    // Load Program List
                    startActivity(Intent(this, ProgramListActivity::class.java))
                }
            } else {
                // Load Bootstrap
                startActivity(LoginBootStrapActivity.newIntent(this))
            }
            // Finishes for every branch without a program id; with a program id, finishing happens
            // in goToMain or is left to the screen opened by loadAssetsData.
            finish()
        }
    }

    private fun loadAssetsData() {
        // Read once, before waiting, so the value used later is the one stored when this method
        // ran.
        val newProgramJsonData =
            StateManager.getNewProgramJsonData()
        // The observer is tied to this activity's lifecycle, and false emissions are ignored.
        mProgramDataCacheManager.getAssetsReadyData()
            .observe(this) { assetsReady ->
                if (assetsReady) {
                    // Remove observer
                    mProgramDataCacheManager.getAssetsReadyData().removeObservers(this)
                    // Example: no cached program but stored JSON opens loading from JSON; a cached
                    // program with valid background assets opens loading from the program;
                    // anything else goes to goToMain.
                    val program = mProgramDataCacheManager.getProgram(StateManager.getCurrentProgramId())
                    if (program == null && StringUtils.isNotEmpty(newProgramJsonData)) {
                        startActivity(AssetsLoadingActivity.newIntentWithProgramJson(this, newProgramJsonData))
                    } else if (program != null && program.hasValidBackgroundAssets()) {
                        startActivity(AssetsLoadingActivity.newIntentWithProgram(this, program))
                    } else {
                        goToMain()
                    }
                }
            }
    }

    /**
     * Looks only in the current program's asset directory, and reports missing when either the CSS
     * or the JS file is absent.
     */
    private fun areAssetsMissing(): Boolean {
        val programDir =
            AssetManager.getProgramAssetsDir(this, StateManager.getCurrentProgramId())

        val cssFile =
            File(programDir, AssetManager.getCssFileName())
        val jsFile =
            File(programDir, AssetManager.getJsFileName())
        val assetsExist = cssFile.exists() && jsFile.exists()
        return !assetsExist
    }
}
