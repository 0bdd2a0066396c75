/*
 * Finds the app's files folder through BaseApplication.context and splits paths and URLs into a
 * bare name and an extension.
 */
package com.app.utils

import com.welletec.baselibs.BaseApplication
import java.io.File

object FileUtils {

    /**
     * The app's first external files folder, where downloads and shared images are kept; the
     * internal files folder when there is no external storage.
     */
    @get:JvmName("firstExternalDir")
    val firstExternalDir: File
        get() = BaseApplication.context.run { getExternalFilesDir(null) ?: filesDir }

    /**
     * The property getter is renamed firstExternalDir on the JVM so that it does not clash with
     * this function's getFirstExternalDir signature.
     */
    fun getFirstExternalDir(): File = firstExternalDir

    /**
     * The extension of a file name or URL, without the dot and without any query or fragment:
     * "a/b.pdf?x=1" gives "pdf". Empty when there is none.
     */
    fun getFileExtension(path: String): String {
        // Query and fragment are cut first, then the folders, so a dot in a folder name is never
        // taken: "a.b/c" gives an empty extension.
        val name = path.substringBefore('?').substringBefore('#').substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.') else ""
    }

    /**
     * The file name of a path without folders and extension: "a/b.pdf" gives "b".
     */
    fun getFileName(path: String): String = File(path).nameWithoutExtension
}
