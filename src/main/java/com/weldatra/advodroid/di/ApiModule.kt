/*
 * Hilt module that gives the singleton component one RetrofitHelper, built from the backend URLs,
 * the application context and the program cache.
 */
package com.weldatra.advodroid.di

import android.content.Context
import com.weldatra.advodroid.api.base.ServiceInfoManager
import com.weldatra.advodroid.api.retrofit.RetrofitHelper
import com.weldatra.advodroid.cache.ProgramDataCacheManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ApiModule {
    // Injected first into activities and widgets, so it is created on the main thread.
    @Provides
    @Singleton
    fun provideRetrofitHelper(
        serviceInfoManager: ServiceInfoManager,
        @ApplicationContext context: Context,
        programDataCacheManager: ProgramDataCacheManager
    ): RetrofitHelper = RetrofitHelper(serviceInfoManager, context, programDataCacheManager)
}
