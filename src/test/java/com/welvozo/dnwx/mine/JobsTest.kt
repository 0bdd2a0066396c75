/*
 * Tests the target, evaluations, feedback and settings screens against the rows of
 * StandIn.server's store. Each test seeds or reads JSON rows, drives a screen or presenter, and
 * waits with StandIn.until for the async change to reach the store. setUp creates the um-jobs user
 * once and logs in as it, and the After hook logs back in with default arguments so other test
 * classes are not left on this account. The mine helper limits any collection to this user's rows,
 * so rows written by other tests don't affect the counts.
 */
package com.welvozo.dnwx.mine

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.FeedBackTypeBean
import com.welvozo.dnwx.ui.mine.activity.CommentActivity
import com.welvozo.dnwx.ui.mine.activity.MyFeedBackActivity
import com.welvozo.dnwx.ui.mine.activity.SetActivity
import com.welvozo.dnwx.ui.mine.activity.TargetRemindActivity
import com.welvozo.dnwx.ui.mine.contract.FeedbackContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.EditFeedBackPresenter
import com.zyyoona7.wheel.WheelView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Store
import java.time.Duration

/** Target, evaluations batch delete, feedback and its history, settings switches, for a student of its own. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val uid = "um-jobs"
    /**
     * A getter, so every use reads the server's current store.
     */
    private val store get() = StandIn.server.store
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        // Guarded so a repeated setUp does not add a second user with the same id.
        if (store.find("users", "id", uid) == null)
            store.insert("users", Store.obj("id", uid, "phone", "13700000106", "password", "jobs_pw1", "nickname", "任务学员"))
        StandIn.login("13700000106", "jobs_pw1")
    }

    @After
    fun back() = StandIn.login()

    /**
     * Rows without user_id are left out because of the safe call; the others must match uid
     * exactly.
     */
    private fun mine(coll: String) = store.where(coll) { it["user_id"]?.asString == uid }

    @Test
    fun targetWheelsStartAtTheStoredTargetAndSaveTheChosenOne() {
        // Later asserts read fields from this same JsonObject, so the server's update has to
        // change it in place.
        val user = store.find("users", "id", uid)
        user.addProperty("total_minutes_long", 90)
        user.addProperty("reminder_time", "20:30")
        val screen = Robolectric.buildActivity(TargetRemindActivity::class.java).setup().get()
        fun wheel(id: Int) = screen.findViewById<WheelView>(id)
        // 90 stored minutes is 1 hour 30 minutes, so the minute wheel ends at position 30 and the
        // hour wheel at 1; waiting on the minute wheel waits for the loaded data.
        StandIn.until { wheel(R.id.topMinuteView).selectedItemPosition == 30 }
        assertEquals(1, wheel(R.id.topHourView).selectedItemPosition)
        assertEquals(20, wheel(R.id.belowHourView).selectedItemPosition)
        assertEquals(1, wheel(R.id.timeView).selectedItemPosition)   // 下午

        wheel(R.id.topHourView).setSelectedItemPosition(2, false)
        wheel(R.id.topMinuteView).setSelectedItemPosition(5, false)
        wheel(R.id.belowHourView).setSelectedItemPosition(8, false)
        // Setting the lower hour wheel to 8 moves the half-day wheel on its own; the test never
        // sets it.
        assertEquals(0, wheel(R.id.timeView).selectedItemPosition)   // 上午
        screen.findViewById<View>(R.id.btn_define).performClick()
        StandIn.until { screen.isFinishing }
        // Hour position 2 and minute position 5 give 2 × 60 + 5 = 125 minutes.
        assertEquals(125, user["total_minutes_long"].asInt)
        // The reminder minute wheel is never touched, so it keeps 30 from the stored 20:30, and
        // the result is 08:30.
        assertEquals("08:30", user["reminder_time"].asString)
    }

    @Test
    fun evaluationsBatchDeleteRemovesOnlyTheChosenOnes() {
        // Clears this user's evaluations so the counts below are exact on every run.
        for (e in mine("course_evaluations")) store.remove("course_evaluations", e)
        // Three rows, ev-0 to ev-2, each a day later than the one before, so the list shows ev-2
        // first and ev-0 last.
        for ((i, node) in listOf("n1", "n2", "n4").withIndex())
            store.insert("course_evaluations", Store.obj("id", "ev-$i", "user_id", uid, "node_id", node, "content", "评价$i",
                "score", 5, "time", "2026-12-0${i + 1} 10:00:00"))
        val screen = Robolectric.buildActivity(CommentActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rl_comment)
        StandIn.until { list.childCount == 3 }
        // titleRight switches the list into edit mode and shows the checkboxes; the short idle
        // lets that take effect.
        screen.findViewById<View>(R.id.titleRight).performClick()
        looper.idleFor(Duration.ofMillis(50))
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkBox).performClick()   // newest: ev-2
        list.getChildAt(2).findViewById<CheckBox>(R.id.checkBox).performClick()   // oldest: ev-0
        assertEquals("已选2个", screen.findViewById<TextView>(R.id.tv_select_sum).text.toString())
        // Delete asks for confirmation first; the positive button sends the request.
        screen.findViewById<View>(R.id.tv_delete).performClick()
        looper.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.until { mine("course_evaluations").size == 1 }
        // Only the unchecked middle row, ev-1, survives.
        assertEquals("ev-1", mine("course_evaluations").single()["id"].asString)
        StandIn.until { ShadowToast.getTextOfLatestToast() == "删除成功" }
    }

    @Test
    fun feedbackWithImagesIsStoredAndListedInTheHistory() {
        var result: String? = null
        var error: String? = null
        // The anonymous view stores the error and the submit result in local vars that the waits
        // poll.
        val view = object : FeedbackContract.View2 {
            override fun showFeedbackTypes(types: List<FeedBackTypeBean>) {}
            override fun showError(msg: String, errorCode: Int) { error = msg }
            override fun showSubmitResult(result2: String) { result = result2 }
            override fun showLoading() {}
            override fun dismissLoading() {}
        }
        val presenter = EditFeedBackPresenter().apply { attachView(view) }
        // Text shorter than 10 characters is rejected with the length message.
        presenter.submitFeedback("2", "太短了", null)
        StandIn.until { error != null }
        assertEquals("反馈内容需为10-250字", error)
        // Valid text with one base64 data URI image.
        presenter.submitFeedback("2", "第三章视频播放到一半就卡住了", arrayListOf("data:image/jpg;base64,AQID"))
        StandIn.until { result != null }
        // last() takes the newest row, which relies on the store keeping rows in insertion order.
        val saved = mine("feedbacks").last()
        // Type code "2" is stored as its display name.
        assertEquals("内容错误", saved["feedback_type"].asString)
        assertEquals(1, saved["feedback_imgs"].asJsonArray.size())

        val history = Robolectric.buildActivity(MyFeedBackActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rl_feed_back)
        StandIn.until { list.childCount > 0 }
        assertEquals("第三章视频播放到一半就卡住了", list.getChildAt(0).findViewById<TextView>(R.id.tv_feed_back).text.toString())
    }

    @Test
    fun settingsSwitchSavesAllThreeStates() {
        val screen = Robolectric.buildActivity(SetActivity::class.java).setup().get()
        val study = screen.findViewById<SwitchCompat>(R.id.study_sw)
        // The settings row may be created when the screen opens, so the wait covers both the row
        // and the switch state.
        StandIn.until { mine("system_settings").isNotEmpty() && study.isChecked }
        looper.idleFor(Duration.ofMillis(200))
        study.performClick()
        // Turning off one switch writes false for it while the other two flags stay true; single()
        // also checks that no second settings row was created.
        StandIn.until { !mine("system_settings").single()["isStudyRemind"].asBoolean }
        val saved = mine("system_settings").single()
        assertEquals(true, saved["isNotificationsRemind"].asBoolean)
        assertEquals(true, saved["isWifiLookLoad"].asBoolean)
    }
}
