/*
 * Retrofit service for program metadata and raw file downloads.
 */
package com.weldatra.advodroid.api.retrofit

import com.weldatra.advodroid.api.retrofit.models.Program
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

interface ContentApiService {
    @GET("programs/{id}")
    fun getProgram(@Path("id") programId: String?): Single<Program>

    @GET
    fun downloadFile(@Url fileUrl: String?): Single<ResponseBody>
}
