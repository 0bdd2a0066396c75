/*
 * Initializes the app's third-party SDKs in a fixed order when the process starts: live and
 * on-demand video, screencasting, video downloads, push and insight services, the Sophix hot-fix
 * manager, and finally WeChat. The WeChat handle is kept in the companion for use elsewhere. The
 * on-demand client gets its config string and credentials before initSetting runs. The download
 * setup chosen depends on the multi-account flag, which is set just before it is checked.
 */
package com.welvozo.dnwx

import android.util.Log
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.Preference
import com.easefun.polyv.livecommon.module.config.PLVLiveSDKConfig
import com.easefun.polyvsdk.PolyvDownloaderManager
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.screencast.PolyvScreencastHelper
import com.example.polyv_sdk.PolyvDownloadHelper
import com.getui.gis.sdk.GInsightManager
import com.getui.gis.sdk.listener.IGInsightEventListener
import com.getui.gs.sdk.GsManager
import com.igexin.sdk.PushManager
import com.taobao.sophix.SophixManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.properties.Delegates

class MyApplication : BaseApplication() {
    companion object {
        /**
         * Delegates.notNull makes any read of wxapi before onCreate assigns it throw
         * IllegalStateException.
         */
        var wxapi: IWXAPI by Delegates.notNull()
    }

    private val polyvUserId = "YOUR_POLYV_USER_ID"
    private val polyvAppSecret = "YOUR_POLYV_APP_SECRET"
    // 多账号下载时传入的用户 code
    private var userCode by Preference("user_code", "")

    override fun onCreate() {
        super.onCreate()

        // 直播初始化
        PLVLiveSDKConfig.init(
                PLVLiveSDKConfig.Parameter(this)
                        .isOpenDebugLog(true) // 是否启用sdk内部的日志输出
                        .isEnableHttpDns(false) // 是否启用直播的HttpDns服务
        )

        // 点播 video 初始化
        PolyvSDKClient.getInstance().settingsWithConfigString("gN/a2N6ausrHCsb93VEQzBnc4AlsgYKLqhEdpBq+IhP6tQjlBTNEDHvXgaKRLLxlyypwBI9onj8rDqh5jN2lMm5lKZgTrHllWca9ndqzOg3tgvFxJgHdDTHbfogCCSPU6gG9luvQesFxP87HuHJjkc==", polyvUserId, polyvAppSecret)
        val instance = PolyvSDKClient.getInstance()
        instance.initSetting(applicationContext)

        // 设置投屏功能
        PolyvScreencastHelper.init("YOUR_SCREENCAST_APP_ID", "YOUR_SCREENCAST_APP_SECRET")

        // The flag is switched on immediately before isMultiDownloadAccount is read, so the branch
        // below normally takes the multi-account path, keyed by the stored user_code preference.
        instance.openMultiDownloadAccount(true)
        if (instance.isMultiDownloadAccount()) {
            // 传入用户code
            PolyvDownloadHelper.getInstance().initMultiAccountDownload(userCode, this)
        } else {
            PolyvDownloadHelper.getInstance().initDownload(this)
        }
        // Caps the downloader at two concurrent download tasks.
        PolyvDownloaderManager.setDownloadQueueCount(2)

        // 初始化 "个推"
        PushManager.getInstance().initialize(this)
        GsManager.getInstance().init(this)
        // The outcome of this init is only logged by InsightInitListener; nothing else depends on
        // it here.
        GInsightManager.getInstance().init(this, InsightInitListener())


        // 初始化热修复
        SophixManager.getInstance().initialize();

        // The Wechat
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        // wxapi must be created before registerApp, and both use the same app id.
        wxapi.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * Logs the insight id on success or the error message on failure, under the MyApplication tag.
     */
    internal class InsightInitListener : IGInsightEventListener {
        override fun onSuccess(giuid: String) {
            Log.d("MyApplication", "init success,  giuid:$giuid")
        }

        override fun onError(error: String) {
            Log.d("MyApplication", "init failed, msg:$error")
        }
    }
}
