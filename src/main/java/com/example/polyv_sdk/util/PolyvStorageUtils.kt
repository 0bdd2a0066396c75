/*
 * Lists the app's usable external storage folders, dropping null entries for volumes that aren't
 * available.
 */
package com.example.polyv_sdk.util

import android.content.Context
import androidx.core.content.ContextCompat
import java.io.File

object PolyvStorageUtils {

    /** The app's external files folders that are mounted, the primary one first. */
    @JvmStatic
    fun getExternalFilesDirs(context: Context): ArrayList<File> =
        ArrayList(ContextCompat.getExternalFilesDirs(context, null).filterNotNull())

    /**
     * Returns the same list as getExternalFilesDirs.
     */
    @JvmStatic
    fun getExternalDirs(context: Context): ArrayList<File> = getExternalFilesDirs(context)
}
