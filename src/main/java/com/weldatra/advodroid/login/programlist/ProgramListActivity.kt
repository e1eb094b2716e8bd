package com.weldatra.advodroid.login.programlist

import android.app.Activity

/**
 * The program list; its own feature lies outside this code.
 */
class ProgramListActivity : Activity()
