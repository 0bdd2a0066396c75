/*
 * Runs the home-area screens under Robolectric against the StandIn server store: the dashboard,
 * CourseLauncher, the photo viewer, system notices, the classify screens, acting on a found post,
 * and sending in a chat room. Each test logs in where it needs a user and builds the activity. It
 * then waits with StandIn.until for network-filled views and asserts on views, started intents,
 * toasts and store rows. Started screens are read from the shadow application's queue:
 * nextStartedActivity takes the entry off it, while peekNextStartedActivity leaves it there. Tests
 * that add rows remove them in finally blocks, so later tests see the seeded store.
 */
package com.welvozo.dnwx.home

import com.google.gson.JsonPrimitive
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.CourseLauncher
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.home.HomeFragment
import com.welvozo.dnwx.ui.home.fragment.SearchFragment
import com.welvozo.dnwx.ui.home.activity.*
import com.welvozo.dnwx.ui.home.activity.ChatActivity
import com.welvozo.dnwx.ui.home.activity.NoticeActivity
import com.welvozo.dnwx.ui.home.activity.OnLineAskActivity
import com.welvozo.dnwx.ui.home.activity.PhotoViewActivity
import com.welvozo.dnwx.ui.home.activity.SearchActivity
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.welvozo.dnwx.ui.study.activity.StudyLBDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Store

/** Dashboard, CourseLauncher, photo viewer. */
@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {

    /**
     * A getter, so each use takes the shadow of the current application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Every MainActivity built by home() is kept here so the After method can destroy it.
     */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

    @org.junit.After
    fun close() = opened.forEach { it.destroy() } // leaves the RxBus

    /**
     * Builds MainActivity through its full lifecycle and returns it together with the root view of
     * its HomeFragment; first throws if no HomeFragment was added.
     */
    private fun home(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
        return main to main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
    }

    /**
     * Zero while the RecyclerView has no adapter yet, so waits can poll before any data arrives.
     */
    private fun View.count(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    @Test
    fun dashboardFillsItsListsAndLoggedOutActionsAskForLogin() {
        val (main, page) = home()
        StandIn.until { page.count(R.id.rl_course_classify) > 0 }
        // Logged out, the recently-watched block stays hidden, and tapping ask sends the user to
        // LoginActivity while MainActivity finishes.
        assertEquals(View.GONE, page.findViewById<View>(R.id.watch_recently_ly).visibility)
        page.findViewById<View>(R.id.btn_ask).performClick()
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component?.className)
        assertEquals(true, main.isFinishing)

        StandIn.login()
        val (_, logged) = home()
        StandIn.until { logged.count(R.id.rl_learn_record) > 0 && logged.count(R.id.rl_hot_course) > 0 && logged.count(R.id.rl_free_course) > 0 }
        // The hot list is capped at six rows: eight stored products give six rows, while four give
        // all four.
        assertEquals(minOf(6, StandIn.server.store.list("products").size()), logged.count(R.id.rl_hot_course))
        assertEquals(View.VISIBLE, logged.findViewById<View>(R.id.rl_learn_record).visibility)
        StandIn.until { logged.findViewById<TextView>(R.id.tv_notice_num).visibility == View.VISIBLE }
    }

    @Test
    fun courseLauncherPlaysARecordedNodeAndExplainsWhyOthersDoNot() {
        StandIn.login()
        val (main, page) = home()
        StandIn.until { page.count(R.id.rl_learn_record) > 0 }
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.findViewById<RecyclerView>(R.id.rl_learn_record).getChildAt(0).performClick()
        StandIn.until { app.peekNextStartedActivity() != null }
        // Taking this intent off the queue leaves the queue empty, which the assertNull checks in
        // open rely on.
        val play = app.nextStartedActivity
        assertEquals(StudyLBDetailActivity::class.java.name, play.component?.className)
        assertEquals("play_vid", play.getStringExtra("play_type"))
        assertEquals(false, play.getStringExtra("vid").isNullOrEmpty())

        // Only type, vid, state, expired and start vary between cases; start is in seconds.
        fun bean(type: Int, vid: String?, state: Int = 1, expired: Boolean = false, start: Long = 0) =
            CourseDetailBean("c1", "大学语文精讲", "", "n1", "1.1", null, type, false, "", vid, state, expired,
                "ch1", false, start, 0, null, null, null)
        val host: Fragment = main.supportFragmentManager.fragments.first { it is HomeFragment }
        // Hands the node to CourseLauncher, asserts that no screen was started and returns the
        // latest toast, so each case below must be refused with its own message.
        fun open(b: CourseDetailBean): String? {
            CourseLauncher.openCourse(host, b, 0)
            assertNull(app.nextStartedActivity)
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("暂无播放源", open(bean(2, null)))
        assertEquals("您购买的《大学语文精讲》课程已过期,请联系班主任或者重新下单", open(bean(2, "v", expired = true)))
        assertEquals("您购买的《大学语文精讲》课程已停课,请联系相关老师", open(bean(2, "v", state = 0)))
        // A start one hour ahead means the node has not begun yet; the next case keeps start at 0,
        // which lies in the past.
        assertEquals("此课程尚未开播，请留意开播时间", open(bean(0, null, start = System.currentTimeMillis() / 1000 + 3600)))
        assertEquals("直播已结束", open(bean(0, null)))
    }

    @Test
    fun photoViewerClosesOnTap() {
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java).setup().get()
        // A single tap on the photo area must finish the viewer.
        viewer.findViewById<View>(R.id.photo_ly).performClick()
        assertEquals(true, viewer.isFinishing)
    }
}

/** System notices: read on open, delete only on confirm. */
@RunWith(RobolectricTestRunner::class)
class NoticeListTest {

    @Test
    fun openingReadsNoticesAndOnlyConfirmedSelectionIsDeleted() {
        StandIn.login()
        val store = StandIn.server.store
        // An unread notice for u1 that this test owns; the finally block removes it even when an
        // assert fails.
        val mine = store.insert("notices", Store.obj("id", "nt_h7", "user_id", "u1", "title", "测试", "content", "H7 通知",
            "time", "2099-01-01 00:00:00", "is_read", false))
        try {
            val screen = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
            val list = screen.findViewById<RecyclerView>(R.id.rl_notice)
            StandIn.until { list.childCount > 0 }
            val row = list.getChildAt(0)
            assertEquals("H7 通知", row.findViewById<TextView>(R.id.tv_notice).text.toString())
            // Reads the flag on the inserted object itself, so this passes only if loading the
            // list changed that stored row.
            assertEquals(true, mine["is_read"].asBoolean)

            // titleRight switches the list into selection mode; pressing delete with nothing
            // selected must not open a BaseDialog.
            screen.findViewById<TextView>(R.id.titleRight).performClick()
            screen.findViewById<View>(R.id.tv_delete).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(false, screen.supportFragmentManager.fragments.any { it is BaseDialog })
            // Selecting the row must set the selected count to one.
            row.performClick()
            assertEquals("已选1个", screen.findViewById<TextView>(R.id.tv_select_sum).text.toString())
            // Presses delete, lets the dialog appear, presses the given button and drains the main
            // looper again.
            fun answer(button: Int) {
                screen.findViewById<View>(R.id.tv_delete).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
            answer(DialogInterface.BUTTON_NEGATIVE)
            // Allows a 300 ms window for any delete request before checking that the same notice
            // object is still stored.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(mine, store.find("notices", "id", "nt_h7"))
            answer(DialogInterface.BUTTON_POSITIVE)
            // After confirming, the row must leave the store and the delete control must hide.
            StandIn.until { store.find("notices", "id", "nt_h7") == null }
            StandIn.until { screen.findViewById<View>(R.id.tv_delete).visibility == View.GONE }
        } finally {
            store.remove("notices", mine)
        }
    }
}

/** Paid products by category and sort, free courses by category, opened through CourseLauncher. */
@RunWith(RobolectricTestRunner::class)
class ClassifyTest {

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Taps the first child tag of the first category row of the classify screen; returns the started screen. */
    private fun pick(type: String): FragmentActivity {
        val classify = Robolectric.buildActivity(ProductClassIfyActivity::class.java, Intent().putExtra("Type", type)).setup().get()
        val rows = classify.findViewById<RecyclerView>(R.id.classify_rl)
        StandIn.until { rows.childCount > 0 }
        (rows.getChildAt(0).findViewById<ViewGroup>(R.id.tagLayout)).getChildAt(0).performClick()
        // The started intent is rebuilt into an activity of the class it names, so the category
        // screen runs with the extras it was given.
        val next = app.nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<FragmentActivity>, next).setup().get()
    }

    /** The page of the category with that id. */
    private fun page(screen: FragmentActivity, category: String): View {
        // Waits for the fragment's view as well, because requireView below throws until that view
        // exists.
        StandIn.until { screen.supportFragmentManager.fragments.any { it.arguments?.getString("Id") == category && it.view != null } }
        return screen.supportFragmentManager.fragments.first { it.arguments?.getString("Id") == category }.requireView()
    }

    @Test
    fun paidProductsOfACategorySortByPriceAndOpenTheProduct() {
        StandIn.login()
        val screen = pick(ProductClassIfyActivity.BOUTIQUE_COURSE_TYPE)
        assertEquals(CourseClassifyActivity::class.java, screen.javaClass)
        val page = page(screen, "pc1")
        val rl = page.findViewById<RecyclerView>(R.id.rl_course)
        fun prices() = (0 until rl.childCount).map { rl.getChildAt(it).findViewById<TextView>(R.id.tv_price).text.toString() }
        // Category pc1 holds two products in the seeded store.
        StandIn.until { prices().size == 2 }
        page.findViewById<View>(R.id.tv_course_choose).performClick()
        // The wait below expects radioButton5 in the sort popup to order the list by price,
        // cheapest first.
        app.latestPopupWindow.contentView.findViewById<View>(R.id.radioButton5).performClick()
        StandIn.until { prices() == listOf("￥399.00", "￥1980.00") }
        rl.getChildAt(0).performClick()
        val detail = app.nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component?.className)
        // After the sort, the cheaper product, p3, is the first row, and tapping it opens p3's
        // detail page.
        assertEquals("p3", detail.getStringExtra("ID"))
    }

    @Test
    fun freeCoursesOfACategoryOpenInThePlayer() {
        StandIn.login()
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = pick(ProductClassIfyActivity.FREE_COURSE_TYPE)
        assertEquals(FreeCourseActivity::class.java, screen.javaClass)
        val rl = page(screen, "fc1").findViewById<RecyclerView>(R.id.rl_free_course)
        // Counts stored courses in category fc1; has skips rows that lack the field.
        val names = StandIn.server.store.where("courses") { it.has("category_id") && it["category_id"]?.asString == "fc1" }.size
        // The list must show exactly one row for each such course.
        StandIn.until { rl.childCount == names }
        rl.getChildAt(0).performClick()
        StandIn.until { app.peekNextStartedActivity() != null }
        val play = app.nextStartedActivity
        assertEquals(StudyLBDetailActivity::class.java.name, play.component?.className)
        assertEquals(false, play.getStringExtra("vid").isNullOrEmpty())
    }
}

/** Collect and like a post found by search, and take both back. */
@RunWith(RobolectricTestRunner::class)
class SearchActionTest {

    @Test
    fun collectAndLikeAFoundPostThenUndoBoth() {
        StandIn.login()
        val store = StandIn.server.store
        // Counts the rows of one table that link u1 to post p4.
        fun marks(kind: String) = store.where(kind) { it["post_id"]?.asString == "p4" && it["student_id"]?.asString == "u1" }.size
        try {
            // the results page of SearchActivity, hosted on its own
            val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
            // Searching posts for this keyword must yield exactly one row, and the marks counts
            // expect that row to be p4.
            val page = SearchFragment.newInstance(SearchFragment.INVITATION_TYPE, "英语二")
            screen.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            val list = page.requireView().findViewById<RecyclerView>(R.id.search_rl)
            StandIn.until { list.childCount == 1 }
            fun button(id: Int) = list.getChildAt(0).findViewById<TextView>(id)
            button(R.id.btn_idea_collect).performClick()
            // Each tap must change both the store and the button's selected state; the second tap
            // takes the collect back.
            StandIn.until { marks("post_collects") == 1 && button(R.id.btn_idea_collect).isSelected }
            button(R.id.btn_idea_collect).performClick()
            StandIn.until { marks("post_collects") == 0 && !button(R.id.btn_idea_collect).isSelected }

            // Like count before liking, so the text can be checked at one more and then back
            // again.
            val likes = button(R.id.tv_idea_like_count).text.toString().toInt()
            button(R.id.tv_idea_like_count).performClick()
            StandIn.until { marks("post_likes") == 1 && button(R.id.tv_idea_like_count).text.toString() == "${likes + 1}" }
            button(R.id.tv_idea_like_count).performClick()
            StandIn.until { marks("post_likes") == 0 && button(R.id.tv_idea_like_count).text.toString() == "$likes" }
        } finally {
            store.where("post_collects") { it["post_id"]?.asString == "p4" && it["student_id"]?.asString == "u1" }.forEach { store.remove("post_collects", it) }
            store.where("post_likes") { it["post_id"]?.asString == "p4" && it["student_id"]?.asString == "u1" }.forEach { store.remove("post_likes", it) }
            // The cast skips rows whose post_id is not a JSON primitive, where asString would
            // throw.
            store.where("operate_msgs") { (it["post_id"] as? JsonPrimitive)?.asString == "p4" && it["student_id"]?.asString == "u1" }.forEach { store.remove("operate_msgs", it) }
        }
    }
}

/** Pick a bought product, enter its chat room and send a text that the room keeps. */
@RunWith(RobolectricTestRunner::class)
class ChatSendTest {

    @Test
    fun aTextSentInTheRoomIsStoredForIt() {
        StandIn.login()
        val store = StandIn.server.store
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val ask = Robolectric.buildActivity(OnLineAskActivity::class.java).setup().get()
        val products = ask.findViewById<RecyclerView>(R.id.rl_course)
        // Two bought products are listed; tapping the first one starts ChatActivity.
        StandIn.until { products.childCount == 2 }
        products.getChildAt(0).performClick()
        StandIn.until { app.peekNextStartedActivity() != null }
        // The controller is kept so the finally block can destroy the activity.
        val controller = Robolectric.buildActivity(ChatActivity::class.java, app.nextStartedActivity).setup()
        val chat = controller.get()
        val edit = chat.findViewById<EditText>(R.id.edit_chat)
        edit.setText("H8 你好")
        fun sent() = store.where("chat_messages") { it["content"]?.asString == "H8 你好" }
        try {
            // Send is tapped on each poll only while the box still holds text, so it is retried
            // until a send clears the box; single below then demands exactly one stored copy.
            StandIn.until {
                if (edit.text.isNotEmpty()) chat.findViewById<View>(R.id.btn_send).performClick()
                Thread.sleep(200)
                sent().isNotEmpty()
            }
            assertEquals("u1", sent().single()["uid"].asString)
            // The room id must end with the sender's id.
            assertEquals(true, sent().single()["rid"].asString.endsWith("_u1"))
        } finally {
            // Removes the sent message so the store is left as it was seeded.
            sent().forEach { store.remove("chat_messages", it) }
            controller.destroy()
        }
    }
}
