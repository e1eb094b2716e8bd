/*
 * Wraps the assistant API's inbox call; the Retrofit Single is cold, so nothing is fetched until
 * it is subscribed.
 */
package com.weldatra.advodroid.datarepository.assistant

import com.weldatra.advodroid.api.retrofit.RetrofitHelper
import com.weldatra.advodroid.api.retrofit.models.InboxItem
import io.reactivex.Single
import javax.inject.Inject

class AssistantRepository @Inject constructor(private val retrofitHelper: RetrofitHelper) {
    fun fetchInbox(): Single<List<InboxItem>> = retrofitHelper.assistantApiAccessor.getInbox()
}
