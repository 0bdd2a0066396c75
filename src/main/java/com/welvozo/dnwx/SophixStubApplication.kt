/*
 * Acts as a stub application that sets up the Sophix hot-fix manager before the real application
 * starts. attachBaseContext installs MultiDex and then configures and initializes Sophix with the
 * app version. onCreate then queries for and loads any new patch. The nested RealApplicationStub
 * uses @SophixEntry to name MyApplication as the application Sophix hands over to.
 */
package com.welvozo.dnwx

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import androidx.multidex.MultiDex
import com.taobao.sophix.SophixApplication
import com.taobao.sophix.SophixEntry
import com.taobao.sophix.SophixManager

class SophixStubApplication : SophixApplication() {

    private val logTag = "SophixStubApplication"

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex is installed before configureSophix, so the Sophix setup runs with every dex
        // file available.
        MultiDex.install(this)
        configureSophix()
    }

    override fun onCreate() {
        super.onCreate()
        SophixManager.getInstance().queryAndLoadNewPatch()
    }

    private fun configureSophix() {
        // If the package lookup throws, the patch version falls back to "0.0.0".
        val appVer: String? = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            "0.0.0"
        }
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVer)
                .setSecretMetaData(null, null, null)
                .setEnableDebug(false)
                .setEnableFullLog()
                .setPatchLoadStatusStub { mode, code, info, handlePatchVersion ->
                    // 1: 补丁加载成功；12: 补丁预加载成功，重启后生效
                    when (code) {
                        // Only status codes 1 and 12 are logged; any other code is ignored.
                        1 -> Log.i(
                                logTag,
                                "sophix load patch success!"
                        )
                        12 ->
                            Log.i(
                                    logTag,
                                    "sophix preload patch success. restart app to make effect."
                            )
                    }
                }.initialize()
    }

    @Keep
    @SophixEntry(MyApplication::class)
    class RealApplicationStub
}
