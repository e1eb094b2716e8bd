/*
 * Reads a Program from its JSON extra, fetches its CSS and JS through the content API and passes
 * both bodies on as one event. Both intent factories fill the same extra; the Program one
 * serializes with JsonUtil first.
 */
package com.weldatra.advodroid.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.weldatra.advodroid.AssetManager
import com.weldatra.advodroid.api.retrofit.RetrofitHelper
import com.weldatra.advodroid.api.retrofit.models.Program
import com.weldatra.advodroid.events.AssetsUpdatedEvent
import com.weldatra.advodroid.util.network.JsonUtil
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import javax.inject.Inject
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

/**
 * Downloads the CSS and JS of the program it is given, posts them as an AssetsUpdatedEvent for the
 * launcher to write, and finishes.
 */
@AndroidEntryPoint(ComponentActivity::class)
class AssetsLoadingActivity : Hilt_AssetsLoadingActivity() {
    companion object {
        const val EXTRA_PROGRAM_JSON = "program_json"

        @JvmStatic
        fun newIntentWithProgramJson(context: Context, programJson: String?): Intent =
            Intent(context, AssetsLoadingActivity::class.java).putExtra(EXTRA_PROGRAM_JSON, programJson)

        @JvmStatic
        fun newIntentWithProgram(context: Context, program: Program) =
            newIntentWithProgramJson(context, JsonUtil.toJson(program))
    }

    @Inject
    lateinit var mRetrofitHelper: RetrofitHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives a null program, so both URLs passed on are null.
        val program = JsonUtil.fromJson(intent.getStringExtra(EXTRA_PROGRAM_JSON), Program::class.java)
        val contentApi = mRetrofitHelper.contentGeneralAccessor
        // zip emits only after both downloads succeed, and string() reads each body fully into
        // memory. Example: a 2 KB stylesheet and a 5 KB script become two map entries keyed
        // program.css and program.js.
        Single.zip(
            contentApi.downloadFile(program?.cssUrl),
            contentApi.downloadFile(program?.jsUrl),
            BiFunction { css: ResponseBody, js: ResponseBody ->
                AssetsUpdatedEvent(
                    mapOf(AssetManager.getCssFileName() to css.string(), AssetManager.getJsFileName() to js.string())
                )
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // observeOn puts this on the main thread, so subscribers in the default posting
                // mode also run there.
                EventBus.getDefault().post(it)
                finish()
            }) { finish() }
    }
}
