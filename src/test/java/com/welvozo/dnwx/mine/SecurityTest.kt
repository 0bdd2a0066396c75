/*
 * Drives the password-change and phone-change screens under Robolectric against the store reached
 * through StandIn.server. Each test seeds a student row of its own, so neither test disturbs the
 * other or the default login. student() writes phone and password into that row and logs in with
 * them, and the @After hook calls StandIn.login() with no arguments. Every check fills the fields,
 * clicks the screen's button, then reads the latest toast, isFinishing, or the store row itself.
 */
package com.welvozo.dnwx.mine

import android.widget.EditText
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.mine.activity.ChangePasswordActivity
import com.welvozo.dnwx.ui.mine.activity.ChangePhoneActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Store

/** Password change and phone change, each for a student of its own. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    /**
     * If a users row with this id already exists it is reused, so a rerun overwrites phone and
     * password instead of adding a second row. The tests read the returned object after the screen
     * acts, so they rely on it being the row the store holds.
     */
    private fun student(id: String, phone: String, password: String) = StandIn.server.store.let { s ->
        (s.find("users", "id", id) ?: s.insert("users", Store.obj("id", id))).apply {
            addProperty("phone", phone)
            addProperty("password", password)
            addProperty("nickname", "安全学员")
        }.also { StandIn.login(phone, password) }
    }

    @After
    fun back() = StandIn.login()

    @Test
    fun passwordChangeChecksTheFieldsThenTheOldPassword() {
        val user = student("um-pwd", "13700000102", "old_pw1")
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // Resets the toast first so a message left by the previous submit cannot end the wait. The
        // wait ends on either a toast or the screen finishing, and the function returns whichever
        // toast is latest, which is null if none was shown.
        fun submit(old: String, new: String, again: String): String? {
            ShadowToast.reset()
            screen.findViewById<EditText>(R.id.edt_old_password).setText(old)
            screen.findViewById<EditText>(R.id.edt_new_password).setText(new)
            screen.findViewById<EditText>(R.id.edt_again_password).setText(again)
            screen.findViewById<android.view.View>(R.id.btn_define).performClick()
            StandIn.until { ShadowToast.getTextOfLatestToast() != null || screen.isFinishing }
            return ShadowToast.getTextOfLatestToast()
        }
        // Each case breaks one rule: an empty old password, two new entries that differ (abc123 vs
        // abc124), and 123456, which matches itself yet is refused by the format check. Only the
        // fourth case reaches the server's comparison of the old password.
        assertEquals("请输入原始密码", submit("", "abc123", "abc123"))
        assertEquals("两次输入密码不一致", submit("old_pw1", "abc123", "abc124"))
        assertEquals("请输入6-20位数字、字母、符号组合的密码", submit("old_pw1", "123456", "123456"))
        assertEquals("原密码错误", submit("wrong_1", "abc123", "abc123"))
        // None of the refusals closes the screen.
        assertFalse(screen.isFinishing)

        // The spaces around the new password are trimmed before the comparison and before storage.
        // " new_pw2 " therefore matches "new_pw2", and the row holds Store.md5 of the trimmed
        // text.
        submit("old_pw1", " new_pw2 ", "new_pw2")
        assertTrue(screen.isFinishing)
        assertEquals(Store.md5("new_pw2"), user["password"].asString)
        StandIn.login("13700000102", "new_pw2")   // the new password logs in
        // The old password must no longer log in; runCatching turns the failing StandIn.login into
        // a Result failure.
        assertTrue(runCatching { StandIn.login("13700000102", "old_pw1") }.isFailure)
    }

    @Test
    fun phoneChangeSendsTheCodeToTheNewPhoneAndSwitchesIt() {
        val user = student("um-phone", "13700000103", "phone_pw1")
        val store = StandIn.server.store
        store.codes["reset:13700000103"] = "ok"   // the old phone was verified on the screen before
        val screen = Robolectric.buildActivity(ChangePhoneActivity::class.java).setup().get()
        val imgCode = StandIn.imageCode(screen)
        val phone = screen.findViewById<EditText>(R.id.edt_phone)
        val img = screen.findViewById<EditText>(R.id.edit_img_code)

        // A ten-digit number is refused before the image code is looked at. With eleven digits,
        // the missing image code is the next refusal.
        phone.setText("1370000010")
        screen.findViewById<android.view.View>(R.id.btn_code).performClick()
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())
        phone.setText("13700000113")
        screen.findViewById<android.view.View>(R.id.btn_code).performClick()
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast())

        img.setText(imgCode)
        screen.findViewById<android.view.View>(R.id.btn_code).performClick()
        // The SMS code is stored in store.codes under the new number, not the old one.
        StandIn.until { store.codes.containsKey("sms:13700000113") }
        StandIn.until { ShadowToast.getTextOfLatestToast() == "已将验证码发送至手机" }

        val edtCode = screen.findViewById<EditText>(R.id.edt_code)
        // A wrong code leaves the row's phone unchanged.
        edtCode.setText("000000x")
        screen.findViewById<android.view.View>(R.id.btn_finish).performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        assertEquals("13700000103", user["phone"].asString)

        // The code read back from store.codes completes the change. The same row then carries the
        // new phone, and a lookup by that phone finds a user.
        edtCode.setText(store.codes["sms:13700000113"])
        screen.findViewById<android.view.View>(R.id.btn_finish).performClick()
        StandIn.until { screen.isFinishing }
        assertEquals("13700000113", user["phone"].asString)
        assertNotNull(store.find("users", "phone", "13700000113"))
    }
}
