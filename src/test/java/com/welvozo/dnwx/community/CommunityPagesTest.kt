/*
 * Drives the community screens end to end under Robolectric, against the store reached through
 * StandIn.server. The tests cover the hub's unread badge, the hot plate tabs and the message list;
 * commenting, replying, publishing and keeping a draft; and plate picking with topic and user
 * follows. Each test logs in, seeds or saves the store rows it will touch, and launches activities
 * with Robolectric.buildActivity. It then clicks views and waits with StandIn.until for the screen
 * or the store to reach the expected state, idling the main looper where the UI posts work. Many
 * expected values are worked out from the store itself, and finally blocks remove inserted rows or
 * put saved ones back so that later tests see the seed data.
 */
package com.welvozo.dnwx.community

import com.google.gson.JsonPrimitive
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.ui.community.CommunityFragment
import com.welvozo.dnwx.ui.community.activity.*
import com.welvozo.dnwx.ui.community.activity.CommunityNewsActivity
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.community.activity.PostInvitationActivity
import com.welvozo.dnwx.ui.community.fragment.CommunityNewsFragment
import com.welvozo.dnwx.ui.community.fragment.HotFragment
import com.welvozo.dnwx.ui.community.fragment.InvitationCommentFragment
import com.welvozo.dnwx.ui.community.fragment.InvitationFragment
import com.welvozo.dnwx.ui.community.fragment.NewestFragment
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.view.dialog.InvitationEditDialog
import java.time.Duration
import org.junit.Assert.assertEquals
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

/** Hot feed by plate, unread badge and notifications. */
@RunWith(RobolectricTestRunner::class)
class CommunityHubTest {

    @Test
    fun hotFeedHasAPageAShownPlateAndTheBadgeLeadsToTheMessages() {
        StandIn.login()
        val store = StandIn.server.store
        // Seeds one unread message to u1 with operate_type 3, so the badge and the first message
        // tab have at least one item. The returned row is kept so finally can remove exactly this
        // row.
        val like = store.insert("operate_msgs", Store.obj("id", "om_e8", "to_id", "u1", "student_id", "u2", "operate_type", 3,
            "post_id", "p3", "comment_id", "", "reply_comment_id", "", "send_time", "2099-01-01 00:00:00", "is_read", false))
        try {
            // The badge should show every unread row for u1, while the like label counts only
            // operate_type 3 or 4. For example, the seeded row plus one unread type-1 row would
            // make the badge read 2 and the label count 1.
            val unread = store.where("operate_msgs") { it["to_id"]?.asString == "u1" && !it["is_read"].asBoolean }
            val likes = unread.count { it["operate_type"].asInt in 3..4 }
            // Delivers index 1 to the running main screen; the test then expects a
            // CommunityFragment with a view among its fragments.
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup().newIntent(Intent().putExtra("index", 1))
            val main = controller.get()
            // settle idles 50 ms of main-looper time on each check so that posted work and timers
            // advance, then returns the first non-null result of get. get is called again after
            // the wait, so it must give the same answer twice.
            fun <T> settle(get: () -> T?): T {
                StandIn.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); get() != null }
                return get()!!
            }
            val hub = settle { main.supportFragmentManager.fragments.firstOrNull { it is CommunityFragment && it.view != null } }
            val page = hub.requireView()
            // The badge text is compared only once the badge is visible.
            StandIn.until { page.findViewById<TextView>(R.id.tv_notice_num).visibility == View.VISIBLE }
            assertEquals("${unread.size}", page.findViewById<TextView>(R.id.tv_notice_num).text.toString())

            val hot = settle { hub.childFragmentManager.fragments.firstOrNull { it is HotFragment && it.view != null } }
            val plates = hot.requireView().findViewById<TabLayout>(R.id.hot_tab)
            // The expected tabs are the plates with is_show true, ordered by sort, so hiding a
            // plate or changing the sort order changes this list.
            val shown = store.where("plates") { it["is_show"].asBoolean }.sortedBy { it["sort"].asInt }.map { it["name"].asString }
            StandIn.until { plates.tabCount == shown.size }
            assertEquals(shown, (0 until plates.tabCount).map { plates.getTabAt(it)!!.text.toString().trim() })
            // The page for pl1 is found by its PlateId argument, not by its tab position.
            val first = settle { hot.childFragmentManager.fragments.filterIsInstance<InvitationFragment>()
                .firstOrNull { it.arguments?.getString("PlateId") == "pl1" } }
            // Posts flagged is_deleted are left out of the expected count; a row without that
            // field counts as live.
            val posts = store.where("posts") { it["plate_id"]?.asString == "pl1" && !(it.has("is_deleted") && it["is_deleted"].asBoolean) }
            StandIn.until { first.view?.findViewById<RecyclerView>(R.id.rl_content)?.adapter?.itemCount == posts.size }

            page.findViewById<View>(R.id.btn_news).performClick()
            // The badge button starts the messages screen through the application, so the started
            // intent is read from the application shadow.
            val news = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(CommunityNewsActivity::class.java.name, news.component?.className)
            // DATA holds the tab labels, and the first one carries the like count worked out
            // above.
            assertEquals("点赞($likes)", news.getStringArrayListExtra("DATA")!![0])
            // The captured intent is used to build the messages screen, so it sees the same extras
            // the hub sent.
            val screen = Robolectric.buildActivity(CommunityNewsActivity::class.java, news).setup().get()
            val list = settle { screen.supportFragmentManager.fragments.filterIsInstance<CommunityNewsFragment>()
                .firstOrNull { it.view != null } }.requireView().findViewById<RecyclerView>(R.id.rl_news)
            StandIn.until { list.childCount > 0 }
            val row = list.getChildAt(0)
            // The first row should come from u2, the sender of the seeded message, with its type
            // shown as a like.
            assertEquals("学员小李", row.findViewById<TextView>(R.id.user_name).text.toString())
            assertEquals("点赞了", row.findViewById<TextView>(R.id.tv_news_type).text.toString())
            controller.destroy() // leaves the RxBus
        } finally {
            // Runs even when an assertion fails, so the seeded message does not leak into other
            // tests.
            store.remove("operate_msgs", like)
        }
    }

    @Test
    fun aHiddenPlateBeforeTheTabsShiftsNeitherThePostPlateNorThePlateShownAfterPosting() {
        StandIn.login()
        val store = StandIn.server.store
        // Inserts a hidden plate with sort 0. The test checks that it is skipped both when a tab
        // index becomes a plate id and when a result picks a tab.
        val hidden = store.insert("plates", Store.obj("plate_id", "pl0", "name", "隐藏", "img", "images/plate1.png", "is_show", false, "sort", 0))
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup().newIntent(Intent().putExtra("index", 1))
            val main = controller.get()
            StandIn.until { main.supportFragmentManager.fragments.any { it is CommunityFragment && it.view != null } }
            val hub = main.supportFragmentManager.fragments.first { it is CommunityFragment }
            StandIn.until { hub.childFragmentManager.fragments.any { it is HotFragment && it.view != null } }
            val hot = hub.childFragmentManager.fragments.first { it is HotFragment }
            // Three tabs show that the hidden plate was left out, so page 1 is the second shown
            // plate, which the post button must send as pl2.
            StandIn.until { hot.requireView().findViewById<TabLayout>(R.id.hot_tab).tabCount == 3 }
            hot.requireView().findViewById<ViewPager2>(R.id.hot_vp).currentItem = 1
            shadowOf(Looper.getMainLooper()).idle()

            hub.requireView().findViewById<View>(R.id.btn_post).performClick()
            // The post screen is started for result from the main activity, so the intent is read
            // from that activity's shadow and later used to deliver the result back.
            val post = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals("pl2", post.getStringExtra("ID"))

            val newest = hub.childFragmentManager.fragments.first { it is NewestFragment } as NewestFragment
            StandIn.until { newest.view?.findViewById<TabLayout>(R.id.newest_tab)?.tabCount == 3 }
            // Result code 105 with SECTION_ID pl3 is what the publish test checks the post screen
            // returns. The newest list must then move to pl3's tab, index 2 among the three shown
            // plates.
            shadowOf(main).receiveResult(post, 105, Intent().putExtra("SECTION_ID", "pl3"))
            StandIn.until { newest.requireView().findViewById<ViewPager2>(R.id.newest_vp).currentItem == 2 }
            assertEquals("pl3", newest.getCurrentPlate()?.plate_id)
            controller.destroy()
        } finally {
            store.remove("plates", hidden)
        }
    }
}

/** Comment and reply, publish a post with its draft. */
@RunWith(RobolectricTestRunner::class)
class PostAndCommentTest {

    /**
     * A getter, so the store is fetched from StandIn.server on every use.
     */
    private val store get() = StandIn.server.store

    /**
     * Waits until the edit dialog has a view in the given fragment manager, fills its text box and
     * presses its confirm button. The caller must pass the manager that hosts the dialog, which
     * differs between a comment and a reply.
     */
    private fun write(fm: androidx.fragment.app.FragmentManager, text: String) {
        StandIn.until { fm.fragments.any { it is InvitationEditDialog && it.view != null } }
        val dialog = fm.fragments.first { it is InvitationEditDialog }.requireView()
        dialog.findViewById<EditText>(R.id.edit_content).setText(text)
        dialog.findViewById<View>(R.id.btn_define).performClick()
    }

    @Test
    fun commentOnAPostThenReplyToIt() {
        StandIn.login()
        try {
            // Opens post p4 by POST_ID. p4 must start with no comments, because the checks below
            // expect exactly one comment and then two.
            val screen = Robolectric.buildActivity(InvitationDetailActivity::class.java, Intent().putExtra("POST_ID", "p4")).setup().get()
            val tab = screen.supportFragmentManager.fragments.first { it is InvitationCommentFragment }
            val list = tab.requireView().findViewById<RecyclerView>(R.id.rl_content)
            // Clicking the bottom edit box opens the comment dialog on the activity's fragment
            // manager.
            screen.findViewById<View>(R.id.edit_content).performClick()
            write(screen.supportFragmentManager, "E3 评论")
            StandIn.until { store.where("post_comments") { it["post_id"]?.asString == "p4" && it["student_id"]?.asString == "u1" }.isNotEmpty() }
            val comment = store.where("post_comments") { it["post_id"]?.asString == "p4" }.first()
            assertEquals("E3 评论", comment["comment"].asString)
            StandIn.until { list.childCount > 0 }

            // Clicking a comment row opens the reply dialog on the comment tab's child fragment
            // manager, not on the activity's.
            list.getChildAt(0).performClick()
            write(tab.childFragmentManager, "E3 回复")
            StandIn.until { store.where("post_comments") { it["post_id"]?.asString == "p4" }.size == 2 }
            val reply = store.where("post_comments") { it["comment"]?.asString == "E3 回复" }.first()
            // A reply to a top-level comment stores that comment's id both as parent_id and as
            // reply_comment_id.
            assertEquals(comment["id"].asString, reply["parent_id"].asString)
            assertEquals(comment["id"].asString, reply["reply_comment_id"].asString)
        } finally {
            // Removes every comment on p4 and the messages about p4 made by u1. The JsonPrimitive
            // cast skips rows whose post_id is missing or is not a primitive, such as a JSON null.
            store.where("post_comments") { it["post_id"]?.asString == "p4" }.forEach { store.remove("post_comments", it) }
            store.where("operate_msgs") { (it["post_id"] as? JsonPrimitive)?.asString == "p4" && it["student_id"]?.asString == "u1" }
                .forEach { store.remove("operate_msgs", it) }
        }
    }

    @Test
    fun publishNeedsTextAndAPlateAndBackKeepsADraft() {
        StandIn.login()
        val user = store.find("users", "id", "u1")
        // Saves the user's post_count, or null when the field is absent, so finally can restore
        // the exact earlier state, including removing the field.
        val count = if (user.has("post_count")) user["post_count"] else null
        try {
            // Opened without extras the screen has no plate, so both publish attempts are refused
            // with toasts. The text is checked before the plate.
            val bare = Robolectric.buildActivity(PostInvitationActivity::class.java).setup().get()
            bare.findViewById<View>(R.id.titleRight).performClick()
            assertEquals("请输入发布的内容", ShadowToast.getTextOfLatestToast())
            bare.findViewById<EditText>(R.id.edit_content).setText("E4 帖子")
            bare.findViewById<View>(R.id.titleRight).performClick()
            assertEquals("请选择发布的版块", ShadowToast.getTextOfLatestToast())

            // TYPE 0 with NAME and ID preselects plate pl3.
            val intent = Intent().putExtra("TYPE", 0).putExtra("NAME", "学习打卡").putExtra("ID", "pl3")
            val first = Robolectric.buildActivity(PostInvitationActivity::class.java, intent).setup().get()
            first.findViewById<EditText>(R.id.edit_content).setText("E4 帖子")
            // Back with unsaved text raises a dialog; pressing its positive button closes the
            // screen, and the next screen shows the draft was kept.
            first.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(true, first.isFinishing)

            // A new screen with no extras brings back both the draft text and its plate, so the
            // draft outlives the activity that wrote it.
            val post = Robolectric.buildActivity(PostInvitationActivity::class.java).setup().get()
            assertEquals("E4 帖子", post.findViewById<EditText>(R.id.edit_content).text.toString())
            assertEquals("学习打卡", post.findViewById<TextView>(R.id.btn_section).text.toString())
            post.findViewById<View>(R.id.titleRight).performClick()
            // Publishing finishes the screen later, so the store is read only after isFinishing
            // turns true.
            StandIn.until { post.isFinishing }
            val made = store.where("posts") { it["student_id"]?.asString == "u1" && it["content"].asString.contains("E4 帖子") }
            assertEquals(1, made.size)
            assertEquals("pl3", made[0]["plate_id"].asString)
            // The result carries code 105 and the plate id, the same pair the hub test feeds back
            // to its newest list.
            assertEquals(105, shadowOf(post).resultCode)
            assertEquals("pl3", shadowOf(post).resultIntent.getStringExtra("SECTION_ID"))
        } finally {
            store.where("posts") { it["student_id"]?.asString == "u1" && it["content"].asString.contains("E4 帖子") }
                .forEach { store.remove("posts", it) }
            // JsonObject.add replaces an existing field, so this puts back the saved value.
            if (count == null) user.remove("post_count") else user.add("post_count", count)
        }
    }
}

/** Pick a plate and its page, topic follow, profile, fans, collections. */
@RunWith(RobolectricTestRunner::class)
class CommunityPagesTest {

    private val store get() = StandIn.server.store
    /**
     * A getter, so each read gives the current application shadow with its queue of started
     * activities.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Reads a TextView's text by id on any activity.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Before
    fun login() = StandIn.login()

    @Test
    fun pickedPlateOpensItsPageWhichPostsIntoIt() {
        // The picker is given two plates in DATA, so the row at index 1 is pl2.
        val pick = Robolectric.buildActivity(SelectSectionActivity::class.java, Intent().putExtra("DATA",
            arrayListOf(CommunityPlateBean("pl1", "成考交流", true, ""), CommunityPlateBean("pl2", "自考经验", true, "")))).setup().get()
        pick.findViewById<RecyclerView>(R.id.rl_content).getChildAt(1).performClick()
        val toPlate = app.nextStartedActivity
        assertEquals(SectionActivity::class.java.name, toPlate.component?.className)
        assertEquals("pl2", toPlate.getStringExtra("ID"))

        val plate = Robolectric.buildActivity(SectionActivity::class.java, toPlate).setup().get()
        // The post count is compared only after the plate name shows.
        StandIn.until { plate.text(R.id.section_name) == "自考经验" }
        val posts = store.where("posts") { it["plate_id"]?.asString == "pl2" && !(it.has("is_deleted") && it["is_deleted"].asBoolean) }
        assertEquals("${posts.size}", plate.text(R.id.tv_content_num))
        plate.findViewById<View>(R.id.btn_post).performClick()
        val toPost = app.nextStartedActivity
        assertEquals(PostInvitationActivity::class.java.name, toPost.component?.className)
        assertEquals("pl2", toPost.getStringExtra("ID"))
        // TYPE 0 with ID pl2 is the same preselection the publish test uses.
        assertEquals(0, toPost.getIntExtra("TYPE", -1))
    }

    @Test
    fun followingATopicCountsAndUnfollowUndoesIt() {
        // Removes any existing follows of t3 by u1 and keeps them in had, so the button starts as
        // follow and finally can put the rows back.
        fun follows() = store.where("theme_follows") { it["student_id"]?.asString == "u1" && it["theme_id"]?.asString == "t3" }
        val had = follows().onEach { store.remove("theme_follows", it) }
        try {
            val topic = Robolectric.buildActivity(TopicDetailActivity::class.java, Intent().putExtra("theme_id", "t3")).setup().get()
            val button = topic.findViewById<TextView>(R.id.btn_concern)
            StandIn.until { topic.text(R.id.tv_topic_name) == "英语学习" && button.text == "+关注" }
            // The count is read from the screen, and each toggle must move it by exactly one.
            val base = topic.text(R.id.tv_concern_num).toInt()
            button.performClick()
            StandIn.until { button.text == "取消关注" }
            assertEquals(1, follows().size)
            assertEquals(base + 1, topic.text(R.id.tv_concern_num).toInt())
            button.performClick()
            StandIn.until { button.text == "+关注" }
            assertEquals(0, follows().size)
            assertEquals(base, topic.text(R.id.tv_concern_num).toInt())
        } finally {
            // Clears the follows the test made before reinserting the saved ones, so a failure
            // midway leaves no duplicate.
            follows().forEach { store.remove("theme_follows", it) }
            had.forEach { store.insert("theme_follows", it) }
        }
    }

    @Test
    fun profileFollowToggleAndFansListAndOwnCollections() {
        fun follows() = store.where("student_follows") { it["student_id"]?.asString == "u1" && it["target_id"]?.asString == "u2" }.size
        // The seed data must hold exactly one follow of u2 by u1, so the button starts as
        // unfollow.
        assertEquals(1, follows())
        val other = Robolectric.buildActivity(CommunityUserActivity::class.java, Intent().putExtra("ID", "u2")).setup().get()
        val button = other.findViewById<TextView>(R.id.btn_concern)
        StandIn.until { other.text(R.id.tv_user_name) == "学员小李" && button.text == "取消关注" }
        // The fan count must drop by one on unfollow; following again is checked only in the
        // store.
        val fans = other.text(R.id.tv_fans_num).toInt()
        button.performClick()
        StandIn.until { button.text == "+关注" }
        assertEquals(0, follows())
        assertEquals(fans - 1, other.text(R.id.tv_fans_num).toInt())
        button.performClick()
        StandIn.until { button.text == "取消关注" }
        assertEquals(1, follows())

        other.findViewById<View>(R.id.tv_fans).performClick()
        val toFans = app.nextStartedActivity
        assertEquals("u2", toFans.getStringExtra("ID"))
        // The fans list of u2 must include u1's name, since u1 follows u2 again at this point.
        val list = Robolectric.buildActivity(FansActivity::class.java, toFans).setup().get().findViewById<RecyclerView>(R.id.rl_content)
        StandIn.until { list.childCount > 0 }
        assertEquals(true, (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.user_name).text.toString() == "学员小王" })

        // Without an ID the profile shows the logged-in user, whose button reads as edit profile
        // instead of follow.
        val own = Robolectric.buildActivity(CommunityUserActivity::class.java).setup().get()
        StandIn.until { own.text(R.id.tv_user_name) == "学员小王" }
        assertEquals("编辑资料", own.text(R.id.btn_concern))
        own.findViewById<View>(R.id.tv_collect).performClick()
        assertEquals(UserCollectActivity::class.java.name, app.nextStartedActivity.component?.className)
    }
}
