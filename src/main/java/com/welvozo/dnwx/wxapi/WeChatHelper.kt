/*
 * Builds WeChat SDK requests for payment, login and sharing, and sends them through
 * MyApplication.wxapi. Each public request method first checks that WeChat is installed; if not,
 * it shows a toast and returns. Login stores a random state in authState, and WXEntryActivity
 * checks it once via consumeAuthState when the response arrives. The share methods scale a
 * thumbnail, optionally recycle the source bitmap, then encode the thumbnail as PNG bytes and
 * recycle it too.
 */
package com.welvozo.dnwx.wxapi

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import com.welvozo.dnwx.MyApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.WeChatPayBean
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import java.io.ByteArrayOutputStream
import java.security.SecureRandom

object WeChatHelper {

    /**
     * Thumbnail edge in pixels for image and webpage shares. The mini program share uses 300
     * instead.
     */
    private const val THUMB_SIZE = 150

    const val APP_ID = "YOUR_WECHAT_APP_ID"
    const val SCENE_SESSION = 0 //分享到会话
    const val SCENE_TIMELINE = 1 //分享到朋友圈

    private val secureRandom = SecureRandom()

    /**
     * Volatile so a write on one thread is seen by reads on another. Null means no login is
     * pending.
     */
    @Volatile
    private var authState: String? = null

    /**
     * 发起单次微信支付
     */
    fun sendPay(activity: Activity, payReponse: WeChatPayBean) {
        // 判断是否安装了微信
        if (!MyApplication.wxapi.isWXAppInstalled) {
            Toast.makeText(activity, "尚未安装微信", Toast.LENGTH_LONG).show()
            return
        }
        //构造微信支付对象
        val req = PayReq()
        req.appId = payReponse.appid
        req.partnerId = payReponse.partnerid
        req.prepayId = payReponse.prepayid
        req.nonceStr = payReponse.noncestr
        req.timeStamp = payReponse.timestamp
        // Fixed package value for the app-pay request. The other fields are copied unchanged from
        // payReponse.
        req.packageValue = "Sign=WXPay"
        req.sign = payReponse.sign
        // 调用微信客户端支付
        MyApplication.wxapi.sendReq(req)
        // The calling activity closes as soon as the request is handed off. The result is shown by
        // WXPayEntryActivity.
        activity.finish()
    }



    /**
     * 小程序分享
     */
    fun shareMiniProgram(
        activity: Activity,
        title: String, desc: String,
        bitmap: Bitmap?, path: String, isRecycle: Boolean = true
    ) {
        // 判断是否安装了微信
        if (!MyApplication.wxapi.isWXAppInstalled) {
            Toast.makeText(activity, "尚未安装微信", Toast.LENGTH_LONG).show()
            return
        }

        val miniProgramObject = WXMiniProgramObject()
        miniProgramObject.webpageUrl = "http://www.qq.com"
        // 不是正式版需要设置WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
        miniProgramObject.miniprogramType = 0
        miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID"
        miniProgramObject.path = path

        val mediaMessage = WXMediaMessage(miniProgramObject)
        mediaMessage.title = title
        mediaMessage.description = desc

        // A null bitmap falls back to the launcher icon. Recycling is then applied to that decoded
        // icon.
        val bitmap = bitmap ?: BitmapFactory.decodeResource(activity.resources, R.drawable.ic_launcher)
        // Scaled to 300 by 300 whatever the source aspect ratio, so non-square images are
        // stretched.
        val thumb = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
        // createScaledBitmap can return the same object when the size already matches. Recycling
        // it then would destroy the thumbnail before it is encoded.
        if (isRecycle && !bitmap.isRecycled && thumb !== bitmap) bitmap.recycle()
        mediaMessage.thumbData = bitmapToBytes(thumb, true)

        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("miniProgram")
            message = mediaMessage
            // Mini program shares always go to a chat session; there is no scene parameter.
            scene = SendMessageToWX.Req.WXSceneSession
        }
        MyApplication.wxapi.sendReq(req)
    }


    /**
     * 登录
     */
    fun sendAuthRequest(activity: Activity) {
        // 判断是否安装了微信
        if (!MyApplication.wxapi.isWXAppInstalled) {
            Toast.makeText(activity, "尚未安装微信", Toast.LENGTH_LONG).show()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        val state = newAuthState()
        // Stored before sending so the callback can find it. A second login request overwrites a
        // pending state, so only the latest request's callback passes.
        authState = state
        req.state = state
        MyApplication.wxapi.sendReq(req)
    }

    /**
     * 校验登录回调的state，校验后即失效
     */
    internal fun consumeAuthState(state: String?): Boolean {
        val expected = authState
        // Cleared before comparing, so every call uses up the state whether or not it matches. A
        // null incoming state always fails.
        authState = null
        return expected != null && expected == state
    }

    /**
     * 分享图片
     */
    fun shareImage(activity: Activity, bmp: Bitmap, scene: Int, isRecycle: Boolean = true) {
        // 判断是否安装了微信
        if (!MyApplication.wxapi.isWXAppInstalled) {
            Toast.makeText(activity, "尚未安装微信", Toast.LENGTH_LONG).show()
            return
        }
        val mobj = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = mobj
        // The thumbnail edge is THUMB_SIZE, 150 pixels. The same-object check as in the other
        // share methods guards the recycle.
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        if (isRecycle && !bmp.isRecycled && thumbBmp !== bmp) {
            bmp.recycle()
        }
        msg.thumbData = bitmapToBytes(thumbBmp, true)
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("img")
            message = msg
            // this.scene is needed because inside apply a plain scene refers to the request's own
            // property. That would assign it to itself and ignore the parameter.
            this.scene = scene
        }
        MyApplication.wxapi.sendReq(req)
    }

    /**
     * 分享网页
     */
    fun shareWebpage(activity: Activity, title: String, desc: String,
                     bitmap: Bitmap?, url: String, isRecycle: Boolean = true) {
        // 判断是否安装了微信
        if (!MyApplication.wxapi.isWXAppInstalled) {
            Toast.makeText(activity, "尚未安装微信", Toast.LENGTH_LONG).show()
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = desc
        val bitmap = bitmap ?: BitmapFactory.decodeResource(activity.resources, R.drawable.ic_launcher)
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        if (isRecycle && !bitmap.isRecycled && thumb !== bitmap) bitmap.recycle()
        msg.thumbData = bitmapToBytes(thumb, true)
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            // Webpage shares always go to the timeline; there is no scene parameter.
            scene = SendMessageToWX.Req.WXSceneTimeline
        }
        MyApplication.wxapi.sendReq(req)
    }

    /////////////////////////工具方法//////////////////////
    private fun buildTransaction(type: String): String {
        // Type plus the current millisecond count, for example "img" followed by digits. Two
        // requests of the same type in the same millisecond get the same id.
        return type + System.currentTimeMillis()
    }
    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        secureRandom.nextBytes(bytes)
        // 16 random bytes become 32 lowercase hex characters. Negative bytes format as two digits,
        // so -1 gives "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }
    private fun bitmapToBytes(bitmap: Bitmap, recycle: Boolean): ByteArray{
        val out = ByteArrayOutputStream()
        //bmp 通过 out输出
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The thumbnail can be recycled here because its pixels are already written to out as PNG.
        // PNG ignores the quality value of 100.
        if (recycle) {
            bitmap.recycle()
        }
        val result = out.toByteArray()
        try {
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
