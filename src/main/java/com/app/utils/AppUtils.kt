/*
 * Reads facts about the app (version code and name, manifest CHANNEL), the device (OS release,
 * brand, model, screen size, tablet class, ANDROID_ID) and the free and total space of the app's
 * storage. Methods that take no Context use BaseApplication.context, so the application must be
 * set up before they are called. Several functions are second names that only delegate, so callers
 * under either name get the same value.
 */
package com.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.text.format.Formatter
import com.welletec.baselibs.BaseApplication

/**
 * Facts about the app, the device and its storage, as sent to the server or shown on screen.
 */
object AppUtils {

    /**
     * Reads the deprecated int versionCode of the app's own package; the annotation silences only
     * that warning.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getVersionName(context: Context?): String {
        // A null context falls back to the application context, and a package with no versionName
        // gives an empty string.
        val ctx = context ?: BaseApplication.context
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }

    fun getVersionName1(context: Context?): String = getVersionName(context)

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getDeviceBrand(): String = Build.BRAND ?: ""
    fun getBrand(): String = getDeviceBrand()

    fun getSystemModel(): String = Build.MODEL ?: ""
    fun getmodel_number(): String = getSystemModel()

    /**
     * The screen resolution in pixels, e.g. "1080*1920".
     */
    fun getScreenSize(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}*${metrics.heightPixels}"
    }

    fun getPhoneSize(context: Context): String = getScreenSize(context)

    /**
     * The size bits are masked out of screenLayout and compared with SCREENLAYOUT_SIZE_LARGE, so
     * large and xlarge screens count as tablets while small and normal screens give false.
     */
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * The CHANNEL meta-data of the application in the manifest, empty when there is none.
     */
    fun getChannel(): String {
        val context = BaseApplication.context
        // GET_META_DATA is needed, or metaData comes back null. The value goes through toString,
        // so a CHANNEL written as the number 1001 comes back as "1001".
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("CHANNEL")?.toString() ?: ""
    }

    /**
     * ANDROID_ID serves as the device token. The annotation silences the HardwareIds lint, and a
     * null result becomes an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceToken(): String =
        Settings.Secure.getString(BaseApplication.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Free and total space of the storage downloads go to, formatted: [free, total].
     */
    fun getStorageSpace(): Array<String> {
        val context = BaseApplication.context
        // With no external files folder, the data partition is measured instead, so both numbers
        // then describe internal storage.
        val dir = context.getExternalFilesDir(null) ?: Environment.getDataDirectory()
        val stat = StatFs(dir.path)
        // The free figure is availableBytes, the space this app may use, not freeBytes. Both
        // figures are formatted by the platform into a readable unit such as MB or GB.
        return arrayOf(
            Formatter.formatFileSize(context, stat.availableBytes),
            Formatter.formatFileSize(context, stat.totalBytes)
        )
    }

    fun getStorageInfo(): Array<String> = getStorageSpace()
}
