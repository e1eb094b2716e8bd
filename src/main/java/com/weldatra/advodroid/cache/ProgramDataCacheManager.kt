package com.weldatra.advodroid.cache

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldatra.advodroid.StateManager
import com.weldatra.advodroid.api.retrofit.models.Program
import com.weldatra.advodroid.util.network.JsonUtil
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The programs fetched from the backend, kept as JSON in the app state and loaded when this is
 * created, after which the assets-ready data turns true. The program of the stored id starts
 * selected.
 */
@Singleton
class ProgramDataCacheManager @Inject constructor() {
    private val programs = HashMap<String, Program>()
    private val selectedProgram: MutableLiveData<Program?>
    private val assetsReady: MutableLiveData<Boolean>

    init {
        StateManager.prefs().getString(PROGRAMS, null)?.let { json ->
            JsonUtil.gson.fromJson(json, Array<Program>::class.java).associateByTo(programs) { it.id }
        }
        selectedProgram = MutableLiveData(programs[StateManager.getProgramId()])
        assetsReady = MutableLiveData(true)
    }

    fun getAssetsReadyData(): LiveData<Boolean> = assetsReady

    fun getProgram(programId: String?) = programs[programId]

    fun selectedProgramLiveData(): LiveData<Program?> = selectedProgram

    fun programName() = selectedProgram.value?.name

    fun programIconUrl() = selectedProgram.value?.iconUrl

    /**
     * Keeps the program with the others and selects it; may be called from any thread.
     */
    fun selectProgram(program: Program) {
        programs[program.id] = program
        StateManager.prefs().edit().putString(PROGRAMS, JsonUtil.toJson(programs.values)).apply()
        selectedProgram.postValue(program)
    }

    private companion object {
        const val PROGRAMS = "programs"
    }
}
