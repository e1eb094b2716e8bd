package com.weldatra.advodroid

import android.content.Context
import java.io.File

/**
 * The asset files (CSS and JS) of each program, in a directory of its own.
 */
object AssetManager {
    fun getProgramAssetsDir(context: Context, programId: String?) =
        File(context.filesDir, "programs/$programId")

    fun getCssFileName() = "program.css"

    fun getJsFileName() = "program.js"

    /**
     * Writes each file of assetsData (file name to content) into the current program's directory.
     */
    fun updateAssets(context: Context, assetsData: Map<String, String>) {
        val programDir = getProgramAssetsDir(context, StateManager.getCurrentProgramId())
        programDir.mkdirs()
        for ((fileName, content) in assetsData) {
            File(programDir, fileName).writeText(content)
        }
    }
}
