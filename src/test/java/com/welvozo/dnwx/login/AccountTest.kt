/*
 * Checks WeChat login, the agreement links and log out against the StandIn server. fakeWeChat
 * swaps MyApplication.wxapi for a proxy that records requests. answerFromWeChat then feeds the app
 * a reply through WXEntryActivity, as WeChat would. The first login leads to BindingPhoneActivity,
 * and its result is handed back to LoginActivity. A second login skips binding because the openid
 * is now stored. The log-out test sets preferences first, then checks which ones survive.
 */
package com.welvozo.dnwx.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.MyApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.login.activity.AgreementActivity
import com.welvozo.dnwx.ui.login.activity.BindingPhoneActivity
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.mine.MineFragment
import com.welvozo.dnwx.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.net.URL

/** Account: WeChat login with phone binding, the agreement pages and log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val store get() = StandIn.server.store
    /**
     * Every request the app sends through the proxy, in order. The auth state used in replies is
     * read from here.
     */
    private val sent = mutableListOf<BaseReq>()

    /** The WeChat SDK as the app sees it: installed, keeps what is sent, hands a reply intent to its handler. */
    private fun fakeWeChat() {
        // isWXAppInstalled reports true, sendReq records the request, and handleIntent rebuilds
        // the response from the intent's extras and passes it to the handler. Other boolean
        // methods return false, because a null cannot be unboxed into a primitive boolean, and
        // everything else returns null.
        MyApplication.wxapi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            when (m.name) {
                "isWXAppInstalled" -> true
                "sendReq" -> sent.add(args[0] as BaseReq)
                "handleIntent" -> (args[1] as IWXAPIEventHandler).onResp(SendAuth.Resp((args[0] as Intent).extras)).let { true }
                else -> if (m.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as IWXAPI
    }

    /** WeChat's answer to an auth request, as it reaches the app's wxapi entry activity. */
    private fun answerFromWeChat(code: String, state: String): Activity {
        // errCode 0 marks a successful authorisation. The state must echo the one sent, or the app
        // drops the reply.
        val resp = SendAuth.Resp().apply { errCode = 0; this.code = code; this.state = state }
        // The response travels as intent extras written by toBundle, the same form that
        // handleIntent reads back.
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun weChatLoginBindsAPhoneOnFirstUseThenLogsInDirectly() {
        // Touching StandIn.server starts it without logging in, so no session exists before WeChat
        // login.
        StandIn.server
        fakeWeChat()
        // A delegated preference is read afresh on each access, so later asserts see the value the
        // app wrote.
        val accessToken by Preference("access_token", "")
        val code = "wx_a3_code"
        val phone = "13912340003"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btn_wx).performClick()
        // The login click must send exactly one request, and it must be an auth request with
        // userinfo scope.
        val auth = sent.single() as SendAuth.Req
        assertEquals("snsapi_userinfo", auth.scope)
        assertTrue(answerFromWeChat(code, auth.state).isFinishing)

        // not bound yet: the binding screen gets the code and the server's openid and token
        StandIn.until { shadowOf(login).peekNextStartedActivityForResult() != null }
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(BindingPhoneActivity::class.java.name, request.intent.component?.className)
        assertEquals(code, request.intent.getStringExtra("CODE"))
        // The binding screen needs the openid the server returned for the code. It is later
        // expected on the user row.
        val openId = request.intent.getStringExtra("OPEN_ID")!!

        // a replay of the same answer is dropped: its state was used up
        answerFromWeChat(code, auth.state)
        shadowOf(Looper.getMainLooper()).idle()

        val bind = Robolectric.buildActivity(BindingPhoneActivity::class.java, request.intent).setup().get()
        // imgCodeKey is private and becomes non-empty once the image captcha has loaded. Its value
        // picks the captcha answer out of store.codes.
        StandIn.until { ReflectionHelpers.getField<String>(bind, "imgCodeKey").isNotEmpty() }
        val key = ReflectionHelpers.getField<String>(bind, "imgCodeKey")
        bind.findViewById<EditText>(R.id.edt_phone).setText(phone)
        bind.findViewById<EditText>(R.id.edit_img_code).setText(store.codes["img:$key"])
        bind.findViewById<View>(R.id.btn_code).performClick()
        // The SMS code appears under "sms:" plus the phone only after the send request reaches the
        // server.
        StandIn.until { store.codes["sms:$phone"] != null }
        bind.findViewById<EditText>(R.id.edt_code).setText(store.codes["sms:$phone"])
        bind.findViewById<View>(R.id.btn_finish).performClick()
        StandIn.until { bind.isFinishing }
        // 888 is the result code the binding screen finishes with on success, and LoginActivity
        // receives it below.
        assertEquals(888, shadowOf(bind).resultCode)
        assertEquals(openId, store.find("users", "phone", phone)!!.get("wx_openid").asString)
        assertTrue(shadowOf(login).peekNextStartedActivityForResult() == null)

        // Hands the binding result back to the login screen, which then stores a token and opens
        // MainActivity.
        shadowOf(login).receiveResult(request.intent, 888, shadowOf(bind).resultIntent)
        StandIn.until { login.isFinishing }
        assertTrue(accessToken.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        // bound now: the next WeChat login goes straight to the token
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A newly created LoginActivity has cleared the token, so the non-empty value checked
        // afterwards comes from this second login.
        assertEquals("", accessToken)
        again.findViewById<View>(R.id.btn_wx).performClick()
        // Uses the state of the newest request, since each login click generates its own.
        answerFromWeChat(code, (sent.last() as SendAuth.Req).state)
        StandIn.until { again.isFinishing }
        assertTrue(accessToken.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        StandIn.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val text = login.findViewById<TextView>(R.id.cb_agreement)
        // The agreement text carries exactly two clickable spans: the service agreement first,
        // then the privacy one.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        for ((span, title, content) in listOf(Triple(spans[0], "服务协议", "本服务协议"), Triple(spans[1], "隐私协议", "个人信息"))) {
            span.onClick(text)
            val intent = shadowOf(login).nextStartedActivity
            val page = Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.titleName).text.toString())
            val url = shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            // The page text is fetched directly from the loaded URL, so the server must serve each
            // agreement's content.
            assertTrue(URL(url).readText().contains(content))
        }
    }

    @Test
    fun logoutClearsTheSessionButKeepsPhoneAndFirstRunFlags() {
        StandIn.login()
        var userCode by Preference("user_code", "")
        var phone by Preference("user_phone", "")
        var install by Preference("install", true)
        var homeWelcome by Preference("home_welcome", false)
        // These values are set before log out so the test can tell which preferences it clears and
        // which it keeps.
        userCode = "S0001"
        phone = "13800000000"
        install = false
        homeWelcome = true
        val accessToken by Preference("access_token", "")
        val refreshToken by Preference("refresh_token", "")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<CommonTabLayout>(R.id.tabLayout)
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(4)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        mine.requireView().findViewById<View>(R.id.btn_logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The log-out button opens a BaseDialog in MineFragment's child manager, and only its
        // positive button logs out.
        val confirm = mine.childFragmentManager.fragments.filterIsInstance<BaseDialog>().single()
        (confirm.requireDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK means the login screen replaces the whole back stack.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // Access token, refresh token and user code are emptied, while install and home_welcome
        // keep the values set above. The saved phone still fills the login field.
        assertEquals(listOf("", "", ""), listOf(accessToken, refreshToken, userCode))
        assertEquals(listOf(false, true), listOf(install, homeWelcome))
        assertEquals("13800000000", login.findViewById<EditText>(R.id.edit_phone).text.toString())
    }
}
