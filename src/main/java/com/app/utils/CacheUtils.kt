/*
 * Measures and empties the internal and external cache folders by walking each tree recursively.
 * Clearing deletes only what is inside each folder and leaves the folders themselves.
 */
package com.app.utils

import android.content.Context
import android.text.format.Formatter
import java.io.File

/**
 * The app's cache folders, internal and external.
 */
object CacheUtils {

    fun getCacheSize(context: Context): String =
        Formatter.formatFileSize(context, cacheDirs(context).sumOf { size(it) })

    fun clearCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * externalCacheDir is null when external storage is unavailable, and listOfNotNull then drops
     * it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun size(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { size(it) } ?: 0L else file.length()
}
