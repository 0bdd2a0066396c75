/*
 * Tests the 我的 tab of MainActivity and the screens it starts, for the um-mine user whose rows are
 * seeded once in setUp. mineTab opens MainActivity, clicks the fifth tab and waits until the
 * nickname is shown, which is when the profile has loaded. Started activities are read from the
 * Robolectric shadow and, for the PC login, fed back with receiveResult. The After hook clears the
 * shared UserInfoLiveData and logs in again with default arguments so this profile does not show
 * up in later tests.
 */
package com.welvozo.dnwx.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flyco.tablayout.CommonTabLayout
import com.king.zxing.CaptureActivity
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.mine.activity.CartActivity
import com.welvozo.dnwx.ui.mine.activity.ScanCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Store
import java.text.SimpleDateFormat
import java.util.Date

/** The "我的" tab for a student of its own: summary, scan to log in on a PC, shortcuts and log out. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val uid = "um-mine"

    @Before
    fun setUp() {
        val store = StandIn.server.store
        // Seeded only when the user is missing, so the counts below do not grow across runs.
        if (store.find("users", "id", uid) == null) {
            store.insert("users", Store.obj("id", uid, "phone", "13700000104", "password", "mine_pw1", "nickname", "小明同学",
                "signature", "天天向上", "fans_count", 12000, "attention_count", 3, "post_count", 5,
                "total_minutes_long", 90, "reminder_time", "07:05"))
            // The records are dated today so that today's totals include them whenever the test
            // runs.
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
            // 3720 seconds is 62 minutes, which the tab shows as 01 hour and 02 minutes.
            store.insert("study_records", Store.obj("user_id", uid, "node_id", "n-none", "start", "$today 08:00:00", "study_long_second", 3720))
            // Two answer sheets today give a practice count of 2.
            repeat(2) { store.insert("answer_sheets", Store.obj("user_id", uid, "time", "$today 09:00:00")) }
        }
        StandIn.login("13700000104", "mine_pw1")
    }

    @After
    fun back() {
        com.welletec.baselibs.livedata.UserInfoLiveData.value = null   // the profile the screens shared
        StandIn.login()
    }

    private fun mineTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<CommonTabLayout>(R.id.tabLayout)
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(4)).performClick()
        StandIn.until { main.findViewById<TextView>(R.id.user_name)?.text?.toString() == "小明同学" }
        return main
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun summaryShowsProfileCountsStudyTimeAndTarget() {
        val main = mineTab()
        assertEquals("天天向上", text(main, R.id.tv_autograph))
        // 12000 fans is above the cap, so the count shows as 9999+.
        assertEquals("9999+", text(main, R.id.tv_fans_num))
        assertEquals("3", text(main, R.id.tv_concern_num))
        assertEquals("5", text(main, R.id.tv_invitation_num))
        // Target and study time load separately from the profile, so the test waits for both.
        StandIn.until { text(main, R.id.tv_target) == "90" && text(main, R.id.tv_learn_minute) == "02" }
        assertEquals("07:05", text(main, R.id.tv_remind))
        assertEquals("01", text(main, R.id.tv_learn_hour))
        assertEquals("2", text(main, R.id.tv_practice_num))

        main.findViewById<View>(R.id.tv_cart).performClick()
        assertEquals(CartActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        main.findViewById<View>(R.id.btn_logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun scannedCodeAuthorisesThePcLogin() {
        val main = mineTab()
        // With the camera granted, the scan button starts CaptureActivity for a result instead of
        // asking for the permission.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.btn_code).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component?.className)
        // Cleared so the later nextStartedActivity checks see only what the scan result caused.
        shadowOf(main).clearNextStartedActivities()
        // A cancelled result is ignored even though it carries a code: nothing is started.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, Intent().putExtra("SCAN_RESULT", "dnPC-41"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(main).nextStartedActivity)
        main.findViewById<View>(R.id.btn_code).performClick()   // scanned again, this time a code comes back
        val again = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).clearNextStartedActivities()
        // Only RESULT_OK with SCAN_RESULT leads on to the confirm screen.
        shadowOf(main).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "dnPC-42"))
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ScanCodeActivity::class.java.name, next.component?.className)

        // Built from the started intent so the screen gets the scanned code.
        val confirm = Robolectric.buildActivity(ScanCodeActivity::class.java, next).setup().get()
        confirm.findViewById<View>(R.id.btn_login).performClick()
        StandIn.until { confirm.isFinishing }
        // Confirming writes a pc_logins row keyed by the code and tied to this user.
        val login = StandIn.server.store.find("pc_logins", "codekey", "dnPC-42")
        assertEquals(uid, login["user_id"].asString)
    }
}
