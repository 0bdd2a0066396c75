/*
 * Exercises the download screens end to end in Robolectric against shared app state: the
 * DownloadChecker database, Aria's task list and the connectivity shadow. The first test inserts a
 * video record, opens DownloadManageActivity with it, and clicks the row's star button through
 * start, stop and resume. It advances the main looper by fixed durations between clicks and checks
 * both the in-memory record and the stored row. The second test picks a handout on
 * DataDownloadActivity and confirms the download. It follows the started intents through
 * MyDownloadActivity to DownloadManageActivity, then opens the finished item in TbsActivity with
 * no active network, restoring the network afterwards.
 */
package com.welvozo.dnwx.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.easefun.polyvsdk.PolyvSDKClient
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.practice.Seed
import com.welvozo.dnwx.ui.mine.activity.DataDownloadActivity
import com.welvozo.dnwx.ui.mine.activity.DownloadManageActivity
import com.welvozo.dnwx.ui.mine.activity.MyDownloadActivity
import com.welvozo.dnwx.ui.mine.activity.TbsActivity
import com.welvozo.dnwx.ui.mine.fragment.DownloadedFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * A queued video download goes paused -> downloading -> paused -> done and moves to the downloaded page; a
 * handout chosen on the download screen is fetched by Aria, listed as done under 我的下载 and opens offline.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @Test
    fun downloadStartsStopsResumesAndLandsOnTheDownloadedPage() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The test later reads percent and total from this instance and also from the stored row,
        // so progress has to reach both.
        val info = PolyvDownloadInfo("高数", "c-dl", "", "n-dl", "vid-mine-dl", "600", 1000L, 1, "第一讲 极限")
        info.fileType = 0
        // Inserted before the screen is built, so the query at the end on the node and vid pair
        // finds exactly this row.
        DownloadChecker.getInstance(app)!!.insert(info)
        val screen = Robolectric.buildActivity(DownloadManageActivity::class.java,
            Intent().putExtra("DATA", arrayListOf(info))).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs the work posted during setup so the badge and lists are filled before they are
        // read.
        looper.idle()
        val badge = screen.findViewById<TextView>(R.id.tv_downloading_num)
        // The badge counts unfinished downloads; this record is the only one.
        assertEquals("1", badge.text.toString())

        // Both pages are DownloadedFragment instances and are told apart only by whether
        // download_ly is visible, which marks the page of running downloads.
        val pages = screen.supportFragmentManager.fragments.filterIsInstance<DownloadedFragment>()
        // This local function shadows Kotlin's listOf inside the test; listOf(true) returns the
        // downloading page's RecyclerView and listOf(false) the finished page's.
        fun listOf(downloading: Boolean) = pages.first {
            (it.requireView().findViewById<View>(R.id.download_ly).visibility == View.VISIBLE) == downloading
        }.requireView().findViewById<RecyclerView>(R.id.rl_download)
        val downloading = listOf(true)
        // Lets the adapter lay out its rows so getChildAt(0) is not null.
        looper.idle()
        val row = downloading.getChildAt(0)
        val speed = row.findViewById<TextView>(R.id.tv_network_speed)
        // Before any click the row's speed label shows the paused text.
        assertEquals("暂停下载", speed.text.toString())

        row.findViewById<View>(R.id.download_star).performClick()      // start
        looper.idleFor(Duration.ofMillis(500))
        // The second click within 500 ms stops the task, and the label turns back at once, before
        // the looper runs again.
        row.findViewById<View>(R.id.download_star).performClick()      // stop half way
        assertEquals("暂停下载", speed.text.toString())
        looper.idleFor(Duration.ofSeconds(3))
        val partial = info.percent
        // The range 1 until total excludes both ends: with total 1000, any value from 1 to 999
        // passes, which proves the task moved but did not finish.
        assert(partial in 1 until info.total) { "stopped at $partial of ${info.total}" }
        assertEquals(1, downloading.adapter!!.itemCount)

        // A third click resumes from the partial percent; three more seconds are enough to finish.
        row.findViewById<View>(R.id.download_star).performClick()      // resume and finish
        looper.idleFor(Duration.ofSeconds(3))
        // A finished download leaves the downloading list, and the badge is hidden instead of
        // showing 0.
        assertEquals(0, downloading.adapter!!.itemCount)
        assertEquals(info.total, info.percent)
        assertEquals(View.INVISIBLE, badge.visibility)
        val done = listOf(false)
        looper.idle()
        assertEquals("第一讲 极限", done.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
        // single() also fails if the record had been stored twice.
        val saved = DownloadChecker.getInstance(app)!!.query("n-dl", "vid-mine-dl").single()
        assertEquals(saved.total, saved.percent)
    }

    @Test
    fun handoutChosenForDownloadIsDoneAndOpensOffline() {
        val app = RuntimeEnvironment.getApplication()
        // Logs in with StandIn.login's default arguments.
        StandIn.login()
        // the user allows storage; the system grants reading with writing
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // ID names the course whose nodes are listed as rows; NAME, IMG and TYPE are passed as the
        // screen reads them.
        val pick = Robolectric.buildActivity(DataDownloadActivity::class.java, Intent().putExtra("NAME", "大学语文精讲")
            .putExtra("ID", "c1").putExtra("IMG", "").putExtra("TYPE", 1)).setup().get()
        val rows = pick.findViewById<RecyclerView>(R.id.rl_data_download)
        // Rows load asynchronously; more than one row means the node list has arrived.
        StandIn.until { rows.childCount > 1 }
        val title = "1.1 论说文阅读方法（讲义）"
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_node_name).text.toString() == title }.performClick()
        pick.findViewById<View>(R.id.btn_download).performClick()
        // Seed.answerBaseDialog is passed true, and the text it returns must be the confirm
        // prompt.
        assertEquals("是否确认下载", Seed.answerBaseDialog(pick.supportFragmentManager, true))
        // The record is found by title, and its taskId links it to the Aria task polled next.
        val record = DownloadChecker.getInstance(app)!!.getAll().single { it.title == title }
        // Polls Aria until the task state reads 1 before opening the lists.
        StandIn.until { Aria.download(app).load(record.taskId).taskState == 1 }

        // Each screen in the chain is built from the intent returned by Seed.nextStarted after the
        // click that started it.
        pick.findViewById<View>(R.id.titleRight).performClick()                 // 我的下载
        val mine = Robolectric.buildActivity(MyDownloadActivity::class.java, Seed.nextStarted()).setup().get()
        mine.findViewById<RecyclerView>(R.id.rl_download).getChildAt(0).performClick()
        val manage = Robolectric.buildActivity(DownloadManageActivity::class.java, Seed.nextStarted()).setup().get()
        // Waits until both pages have views, since requireView throws before that.
        StandIn.until { manage.supportFragmentManager.fragments.count { it is DownloadedFragment && it.view != null } == 2 }
        val done = manage.supportFragmentManager.fragments.filterIsInstance<DownloadedFragment>().first {
            it.requireView().findViewById<View>(R.id.download_ly).visibility != View.VISIBLE
        }.requireView().findViewById<RecyclerView>(R.id.rl_download)
        StandIn.until { done.childCount == 1 }
        assertEquals(title, done.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())

        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is kept so the finally block can restore it for later tests.
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network makes the app see no connection while the file is opened.
        network.setActiveNetworkInfo(null)
        try {
            done.getChildAt(0).performClick()
            val reader = Robolectric.buildActivity(TbsActivity::class.java, Seed.nextStarted()).setup().get()
            assertEquals(false, reader.isFinishing)
            // The file lives under the external files dir, in a folder named after the Polyv
            // viewerId, and is named after node n1.
            val file = File(app.getExternalFilesDir(null), "easefundownload/${PolyvSDKClient.getInstance().viewerId}/n1.txt")
            assertEquals("《1.1 论说文阅读方法》讲义\n\n本资料供学员课后复习使用。", file.readText())
        } finally {
            network.setActiveNetworkInfo(online)
        }
    }
}
