package com.weldatra.advodroid.api.retrofit.exception

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Lets service methods return RxJava 2 types. Calls run asynchronously; failures, HTTP errors
 * among them, arrive as errors.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {
    private val rxCallAdapterFactory = RxJava2CallAdapterFactory.createAsync()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit) =
        rxCallAdapterFactory.get(returnType, annotations, retrofit)
}
