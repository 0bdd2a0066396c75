/*
 * Opens MainActivity signed in, switches to the study tab and checks the bought product, the chat
 * button and the cached mark on chapter rows. studyTab taps a tab view and waits for the lesson
 * count text, then returns the view of the fragment tagged study. A row's mark is read by
 * comparing its download icon's constant state with that of ic_study_download_sel. Rows and files
 * the tests add to DownloadChecker or disk are removed in finally.
 */
package com.welvozo.dnwx.study

import android.Manifest
import android.os.Looper
import com.easefun.polyvsdk.video.PolyvVideoUtil
import org.junit.Assert.assertTrue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.flyco.tablayout.CommonTabLayout
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.home.activity.ChatActivity
import com.welvozo.dnwx.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The study tab, its chat button and the recorded course page (cached marks). */
@RunWith(RobolectricTestRunner::class)
class StudyTabTest {

    private fun studyTab(): View {
        StandIn.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<CommonTabLayout>(R.id.tabLayout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // The count text is filled only once course data has loaded, so until polls for it before
        // the fragment is read.
        StandIn.until { main.findViewById<TextView>(R.id.tv_lb_course_num)?.text?.isNotEmpty() == true }
        return main.supportFragmentManager.findFragmentByTag("study")!!.requireView()
    }

    /**
     * Idles 200 ms of looper time so expanded groups lay out their chapter rows.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    @Test
    fun studyTabShowsBoughtProductItsCoursesAndChaptersAndOpensChat() {
        val main = studyTab()
        assertEquals("2027成人高考专升本全程班", main.findViewById<TextView>(R.id.tv_product_name).text.toString())
        assertEquals(2, main.findViewById<RecyclerView>(R.id.rl_study_tabLayout).adapter!!.itemCount)
        assertEquals("（3节）", main.findViewById<TextView>(R.id.tv_lb_course_num).text.toString())
        assertEquals(2, main.findViewById<RecyclerView>(R.id.rl_study_lb_course).adapter!!.itemCount)

        main.findViewById<View>(R.id.btn_chat).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The chat screen does not start at once, so the next started activity is peeked until
        // present and only then taken.
        StandIn.until { app.peekNextStartedActivity() != null }
        assertEquals(ChatActivity::class.java.name, app.nextStartedActivity.component?.className)
    }

    @Test
    fun chapterIsMarkedCachedOnlyWhenEverySourceIsSaved() {
        val app = RuntimeEnvironment.getApplication()
        val checker = DownloadChecker.getInstance(app)
        val link = StandIn.server.url()
        // Builds a download row for one chapter source, setting fileType and isShow after
        // construction.
        fun row(node: String, vid: String, type: Int, show: Int) =
            PolyvDownloadInfo("课", "c1", "", node, vid, "600", 1L, 1, "t").apply { fileType = type; isShow = show }
        // n1 gets rows for its video, a handout and an attachment with isShow -1, n2 only its
        // video; the test expects n1 unmarked and n2 marked.
        val rows = listOf(
            row("n1", "vid_c1_n1", 0, 0), row("n1", link + "files/handouts/n1.txt", 2, 0),
            row("n1", link + "files/handouts/f1.txt", 3, -1), // attachment only previewed
            row("n2", "vid_c1_n2", 0, 0))
        rows.forEach { checker.insert(it) }
        try {
            val main = studyTab()
            val groups = main.findViewById<RecyclerView>(R.id.rl_study_lb_course)
            // Clicking each group expands it so its chapter rows exist as child views to inspect.
            for (i in 0 until groups.childCount) groups.getChildAt(i).performClick()
            settle()
            val cached = ContextCompat.getDrawable(app, R.drawable.ic_study_download_sel)!!.constantState
            val marks = (0 until groups.childCount).flatMap { g ->
                val items = groups.getChildAt(g).findViewById<RecyclerView>(R.id.rl_item_lb_course)
                (0 until items.childCount).map { items.getChildAt(it).findViewById<ImageView>(R.id.btn_download).drawable.constantState == cached }
            }
            // take(2) compares only the first two rows found, going group by group.
            assertEquals(listOf(false, true), marks.take(2))
        } finally {
            rows.forEach { checker.delete(it) }
        }
    }

    @Test
    fun downloadingAChapterVideoSavesItFetchesItAndMarksTheRow() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val checker = DownloadChecker.getInstance(app)
        try {
            val groups = studyTab().findViewById<RecyclerView>(R.id.rl_study_lb_course)
            groups.getChildAt(0).performClick()
            settle()
            // n2 is the second row of the first group; looking it up on each call reads the row as
            // shown now, after the download.
            fun n2() = groups.getChildAt(0).findViewById<RecyclerView>(R.id.rl_item_lb_course).getChildAt(1)
            n2().findViewById<View>(R.id.btn_download).performClick()
            // Polls until the popup is showing before reading its content.
            StandIn.until { shadowOf(app).latestPopupWindow?.isShowing == true }
            val popup = shadowOf(app).latestPopupWindow.contentView
            settle()
            popup.findViewById<RecyclerView>(R.id.rl_download).getChildAt(0).findViewById<View>(R.id.checkBox).performClick()
            popup.findViewById<View>(R.id.btn_download).performClick()
            // The row is checked before any looper time passes, so it is written when download is
            // tapped.
            assertTrue(checker.isVideoDownloaded("n2", "vid_c1_n2", 1))
            // Three seconds of looper time let the file arrive and the row refresh its icon.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertTrue(PolyvVideoUtil.validateLocalVideo("vid_c1_n2", 1).hasLocalVideo())
            val cached = ContextCompat.getDrawable(app, R.drawable.ic_study_download_sel)!!.constantState
            assertEquals(cached, n2().findViewById<ImageView>(R.id.btn_download).drawable.constantState)
        } finally {
            // Removes the n2 rows and the local file so other tests see n2 as not downloaded.
            checker.query("n2", "vid_c1_n2").forEach { checker.delete(it) }
            PolyvVideoUtil.getLocalFile("vid_c1_n2", 1, 0)?.delete()
        }
    }
}
