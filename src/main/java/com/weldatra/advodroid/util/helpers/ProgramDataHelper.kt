package com.weldatra.advodroid.util.helpers

import com.weldatra.advodroid.StateManager
import com.weldatra.advodroid.api.retrofit.RetrofitHelper
import com.weldatra.advodroid.api.retrofit.models.Program
import com.weldatra.advodroid.cache.ProgramDataCacheManager
import io.reactivex.Single
import javax.inject.Inject

class ProgramDataHelper @Inject constructor(
    private val retrofitHelper: RetrofitHelper,
    private val programDataCacheManager: ProgramDataCacheManager
) {
    /**
     * Fetches the stored program from the backend and hands it to the cache, which selects it.
     */
    fun fetchProgramData(): Single<Program> =
        retrofitHelper.contentGeneralAccessor.getProgram(StateManager.getProgramId())
            .doOnSuccess { programDataCacheManager.selectProgram(it) }
}
