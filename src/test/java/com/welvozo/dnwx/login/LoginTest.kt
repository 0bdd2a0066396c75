/*
 * Drives the account flows end to end through the app's own screens and presenters, with every
 * request answered by StandIn.server and its store. The password test fills in LoginActivity
 * through loginOnScreen, then reads the result from toasts, the access_token preference and the
 * next started activity. The other two tests attach presenters to a FakeView, which records each
 * callback into a nullable field or a list, and block in await until the value they need appears.
 * Verification codes are read from store.codes under "img:<key>" or "sms:<phone>" rather than
 * typed, so each step must follow the step that issued its code.
 */
package com.welvozo.dnwx.login

import android.widget.EditText
import android.widget.CheckBox
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.LoginBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.login.contract.ForgetPasswordContract
import com.welvozo.dnwx.ui.login.contract.ImgCodeContract
import com.welvozo.dnwx.ui.login.contract.SmsCodeContract
import com.welvozo.dnwx.ui.login.contract.WxLoginContract
import com.welvozo.dnwx.ui.login.mvp.presenter.ForgetPasswordPresenter
import com.welvozo.dnwx.ui.login.mvp.presenter.LoginPresenter
import com.welvozo.dnwx.ui.login.mvp.presenter.ModifyPasswordPresenter
import com.welvozo.dnwx.ui.login.mvp.presenter.RegisterPresenter
import com.welvozo.dnwx.ui.main.MainActivity
import com.welletec.baselibs.utils.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Store

/** Account: password login on the screen, SMS login, register, password reset, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val store get() = StandIn.server.store

    @Test
    fun passwordLoginStoresTokenAndOpensMain() {
        // Reading StandIn.server first runs its getter before any screen sends a request.
        StandIn.server
        // A delegated property, so each read of accessToken goes back to the preference and sees
        // what the login wrote.
        val accessToken by Preference("access_token", "")
        val unticked = loginOnScreen("test_password", agree = false)
        // The unticked box is refused without a request, so idling the main looper is enough for
        // its toast to appear.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("请同意勾选用户协议", ShadowToast.getTextOfLatestToast())
        assertTrue(!unticked.isFinishing)
        // Clears the old toast so the wait below ends only on the toast this wrong-password
        // attempt brings back.
        ShadowToast.reset()
        val wrong = loginOnScreen("wrong_password")
        StandIn.until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertEquals("", accessToken)
        assertTrue(!wrong.isFinishing)

        // Each loginOnScreen call builds a fresh LoginActivity, so this one starts with no state
        // from the two refused attempts.
        val activity = loginOnScreen("test_password")
        StandIn.until { activity.isFinishing }
        assertTrue(accessToken.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun smsLoginRegisterAndLoginWithNewPassword() {
        StandIn.server
        val view = FakeView()
        // Only the callbacks LoginPresenter makes reach the FakeView, and await then waits for the
        // matching field.
        val login = LoginPresenter().apply { attachView(view) }
        // SMS login: image code, then the code sent to the phone, then the token through the issued key
        login.fetchImgCode()
        val img = view.await { imgCode }
        login.requestSmsCode(JsonUtils.toJson(mapOf("phone" to "13800000000", "code" to store.codes["img:${img.key}"]!!, "key" to img.key)))
        view.await { messages.firstOrNull() }
        // A code that differs from the one stored for the phone, so the first recorded error is
        // expected.
        login.requestPhoneCodeLogin(JsonUtils.toJson(mapOf("phone" to "13800000000", "verify_code" to "000000x", "client_type" to 1)))
        assertEquals("短信验证码错误", view.await { errors.firstOrNull() })
        login.requestPhoneCodeLogin(JsonUtils.toJson(mapOf("phone" to "13800000000", "verify_code" to store.codes["sms:13800000000"]!!, "client_type" to 1)))
        // A correct SMS code returns a WxLoginBean rather than a token, and its md5key is then
        // passed to login in place of the password.
        val wx = view.await { wxLogin }
        login.login(wx.phone, null, wx.md5key)
        assertTrue(view.await { loginBean }.access_token.isNotEmpty())

        // register a new phone, then log in with it
        val phone = "13912345678"
        // A second FakeView is needed because await returns as soon as a field is non-null, and
        // the first view still holds the earlier image code and messages.
        val reg = FakeView()
        val register = RegisterPresenter().apply { attachView(reg) }
        register.fetchImgCode()
        val key = reg.await { imgCode }.key
        register.sendSms(phone, store.codes["img:$key"]!!, key)
        reg.await { messages.firstOrNull() }
        // verifySms carries the new password along with the SMS code, and the user row must exist
        // in the store afterwards.
        register.verifySms(phone, "pw_new_1", store.codes["sms:$phone"]!!)
        reg.await { sent }
        assertNotNull(store.find("users", "phone", phone))
        val after = FakeView()
        LoginPresenter().apply { attachView(after) }.login(phone, "pw_new_1", null)
        assertTrue(after.await { loginBean }.access_token.isNotEmpty())
    }

    @Test
    fun resetPasswordNeedsTheSmsCode() {
        val phone = "13700000001"
        // Seeds the user straight into the store so the reset flow has an account to change.
        store.insert("users", Store.obj("id", "u_reset", "phone", phone, "password", "old_password"))
        val view = FakeView()
        val forget = ForgetPasswordPresenter().apply { attachView(view) }
        forget.fetchImgCode()
        val key = view.await { imgCode }.key
        forget.sendSms(phone, store.codes["img:$key"]!!, key)
        view.await { messages.firstOrNull() }
        // verifyImgCode is given the SMS code here, and a wrong one is answered with the SMS-code
        // error.
        forget.verifyImgCode(phone, "000000x")
        assertEquals("短信验证码错误", view.await { errors.firstOrNull() })
        val modify = ModifyPasswordPresenter().apply { attachView(view) }
        // The same view collects every error in order, so the refusal to reset before verification
        // is the second entry.
        modify.resetPassword(phone, "pw_reset")
        assertEquals("请先验证手机号", view.await { errors.getOrNull(1) })

        // An empty image code is refused before any SMS goes out, which gives the third error.
        forget.sendSms(phone, "", key)
        assertEquals("图形验证码错误", view.await { errors.getOrNull(2) })
        forget.fetchImgCode()
        // Cleared after the new fetch so await waits for the fresh key rather than returning the
        // one already used.
        view.imgCode = null
        val key2 = view.await { imgCode }.key
        forget.sendSms(phone, store.codes["img:$key2"]!!, key2)
        view.await { messages.getOrNull(1) }
        // With the right SMS code the phone counts as verified, and only after that does
        // resetPassword report success.
        forget.verifyImgCode(phone, store.codes["sms:$phone"]!!)
        view.await { sendResult }
        modify.resetPassword(phone, "pw_reset")
        view.await { success }
        val after = FakeView()
        LoginPresenter().apply { attachView(after) }.login(phone, "pw_reset", null)
        assertTrue(after.await { loginBean }.access_token.isNotEmpty())
    }

    /**
     * Builds and shows a new LoginActivity, types the phone and password, and presses login. The
     * agreement box is clicked only when its state differs from agree, so its click listener runs
     * as it would on a device.
     */
    private fun loginOnScreen(password: String, agree: Boolean = true): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edit_phone).setText("13800000000")
        activity.findViewById<EditText>(R.id.edit_password).setText(password)
        activity.findViewById<CheckBox>(R.id.cb_login).let { if (it.isChecked != agree) it.performClick() }
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
        return activity
    }

    /**
     * Implements the four view contracts the presenters need, and leaves the callbacks it does not
     * track empty.
     */
    private class FakeView : WxLoginContract.WxLoginView, SmsCodeContract.SmsCodeView, ImgCodeContract.ImgCodeView,
        ForgetPasswordContract.ForgetPasswordView {
        var imgCode: ImgCodeBean? = null
        var loginBean: LoginBean? = null
        var wxLogin: WxLoginBean? = null
        var sent: String? = null
        var sendResult: String? = null
        var success: String? = null
        val messages = mutableListOf<String>()
        val errors = mutableListOf<String>()

        /**
         * Waits until the selector gives a non-null value, then calls it again to return that
         * value, so the selector must keep returning it once it appears.
         */
        fun <T> await(get: FakeView.() -> T?): T {
            StandIn.until { get() != null }
            return get()!!
        }

        override fun showLoading() {}
        override fun dismissLoading() {}
        override fun showNotice(notice: String) {}
        override fun showImgCode(imgCode: ImgCodeBean) { this.imgCode = imgCode }
        override fun showLogin(login: LoginBean) { loginBean = login }
        override fun showWxLogin(wxLogin: WxLoginBean) { this.wxLogin = wxLogin }
        override fun showWxBind(wxLogin: WxLoginBean) {}
        override fun showMessage(message: String) { messages += message }
        override fun showSmsSent(message: String) { sent = message }
        override fun showSendResult(result: String) { sendResult = result }
        override fun showSuccess(message: String) { success = message }
        override fun showError(msg: String, errorCode: Int) { errors += msg }
    }
}
