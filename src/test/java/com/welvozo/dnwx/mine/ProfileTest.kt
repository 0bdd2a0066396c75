/*
 * Tests the profile screens for the um-prof user, whose row is kept in user and reset in setUp
 * every run. Both tests change the profile through the UI and then read the same JsonObject, so
 * the server must update that row in place. PersonalActivity covers gender through a popup window,
 * the avatar through the camera and crop results, and WeChat through an RxBus event followed by a
 * confirm dialog. BaseEditActivity covers the text fields, one screen for each Title extra. The
 * After hook clears the shared UserInfoLiveData and logs in again with default arguments.
 */
package com.welvozo.dnwx.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.mine.activity.BaseEditActivity
import com.welvozo.dnwx.ui.mine.activity.PersonalActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Store
import java.io.File

/** The profile screen for a student of its own: avatar, gender, nickname, signature, WeChat binding. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var user: com.google.gson.JsonObject

    @Before
    fun setUp() {
        val store = StandIn.server.store
        // Reuses the row if an earlier run left one; the lines below put it back into a known
        // state either way.
        user = store.find("users", "id", "um-prof") ?: store.insert("users", Store.obj("id", "um-prof"))
        // Optional fields are removed so the screen starts unbound and without an avatar or email.
        for (k in listOf("head_photo", "wx_openid", "wx_nick_name", "signature", "email")) user.remove(k)
        user.addProperty("phone", "13700000105")
        user.addProperty("password", "prof_pw1")
        user.addProperty("nickname", "旧昵称")
        // Sex 0 is shown as 保密.
        user.addProperty("sex", 0)
        StandIn.login("13700000105", "prof_pw1")
    }

    @After
    fun back() {
        com.welletec.baselibs.livedata.UserInfoLiveData.value = null   // the profile the screens shared
        StandIn.login()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun genderAvatarAndWechatBindingReachTheServer() {
        val screen = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        // The phone shows with its middle four digits masked; waiting on it waits for the profile
        // load.
        StandIn.until { text(screen, R.id.user_phone) == "137****0105" }
        assertEquals("保密", text(screen, R.id.user_sex))
        // With no email stored, the row offers to bind one.
        assertEquals(screen.getString(R.string.bind_now), text(screen, R.id.user_mailbox))

        screen.findViewById<View>(R.id.gender_ly).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_woman).performClick()
        StandIn.until { text(screen, R.id.user_sex) == "女" }
        // Choosing 女 stores sex 2.
        assertEquals(2, user["sex"].asInt)

        // avatar: camera, then the system crop, then the upload of the cropped file
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA)
        // Storage is mounted so the camera path is taken.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        screen.findViewById<View>(R.id.replace_head_ly).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_camera).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The capture result carries no data; the app goes on to crop the file it chose itself.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        // The crop's EXTRA_OUTPUT gives the file the app will upload, so the test writes known
        // bytes there.
        val out = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(out.path!!).writeBytes(byteArrayOf(1, 2, 3, 4, 5, 6))
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, Intent())
        StandIn.until { user.has("head_photo") }
        // trim() allows whitespace around the encoded string.
        assertEquals("data:image/jpg;base64,AQIDBAUG", user["head_photo"].asString.trim())

        // WeChat: the auth code comes back through the bus, binding reloads the row; unbinding asks first
        RxBus.getDefault().post("wx-code-7", "wx_login")
        StandIn.until { text(screen, R.id.tv_wx_tip) == screen.getString(R.string.untying) }
        assertTrue(user.has("wx_openid"))
        // Pressing the button while bound opens a confirm dialog, and only the positive answer
        // unbinds.
        screen.findViewById<View>(R.id.btn_wx).performClick()
        looper.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.until { text(screen, R.id.tv_wx_tip) == screen.getString(R.string.binding) }
        assertFalse(user.has("wx_openid"))
    }

    @Test
    fun nicknameAndSignatureEditsAreSavedTrimmedAndEmptyNicknameIsRefused() {
        // Builds one edit screen for the given Title and saves the value. Toasts are reset first
        // so an older toast cannot end the wait early. The wait ends on either outcome, finishing
        // or a toast.
        fun edit(title: String, value: String): BaseEditActivity {
            val screen = Robolectric.buildActivity(BaseEditActivity::class.java, Intent().putExtra("Title", title)).setup().get()
            ShadowToast.reset()
            screen.findViewById<EditText>(R.id.edit_content).setText(value)
            screen.findViewById<View>(R.id.titleRight).performClick()
            StandIn.until { screen.isFinishing || ShadowToast.getTextOfLatestToast() != null }
            return screen
        }
        // A nickname of only spaces is refused: the screen stays open and the stored nickname is
        // unchanged.
        assertFalse(edit(BaseEditActivity.TITLE_NICKNAME, "   ").isFinishing)
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals("旧昵称", user["nickname"].asString)

        // The value is trimmed before it is saved.
        assertTrue(edit(BaseEditActivity.TITLE_NICKNAME, " 新昵称 ").isFinishing)
        assertEquals("新昵称", user["nickname"].asString)
        assertTrue(edit(BaseEditActivity.TITLE_SIGNATURE, "每天进步一点").isFinishing)
        assertEquals("每天进步一点", user["signature"].asString)
        assertTrue(edit(BaseEditActivity.TITLE_REAL_NAME, "王小明").isFinishing)
        // The real-name title saves into the name field.
        assertEquals("王小明", user["name"].asString)
    }
}
