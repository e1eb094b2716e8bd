package com.weldatra.advodroid.api.retrofit

// The services whose calls lie outside this code.

interface AuthenticationApiService

interface AdminApiService

interface SubmitContentApiService

interface FeedApiService

interface UserActionApiService
