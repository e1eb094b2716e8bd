package com.weldatra.advodroid.security

/**
 * Marks an activity that runs without the secure check.
 */
interface SkipSecureCheckActivity
