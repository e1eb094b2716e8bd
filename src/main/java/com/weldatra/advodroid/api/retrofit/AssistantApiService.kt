package com.weldatra.advodroid.api.retrofit

import com.weldatra.advodroid.api.retrofit.models.InboxItem
import io.reactivex.Single
import retrofit2.http.GET

interface AssistantApiService {
    // The inbox of the session in the Authorization header.
    @GET("assistant/inbox")
    fun getInbox(): Single<List<InboxItem>>
}
