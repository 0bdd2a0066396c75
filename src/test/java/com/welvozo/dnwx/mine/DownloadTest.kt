package com.welvozo.dnwx.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.activity.DownloadManageActivity
import com.welvozo.dnwx.ui.mine.fragment.DownloadedFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** M8: a queued video download goes paused -> downloading -> paused -> done and moves to the downloaded page. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @Test
    fun downloadStartsStopsResumesAndLandsOnTheDownloadedPage() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val info = PolyvDownloadInfo("高数", "c-dl", "", "n-dl", "vid-mine-dl", "600", 1000L, 1, "第一讲 极限")
        info.fileType = 0
        DownloadChecker.getInstance(app)!!.insert(info)
        val screen = Robolectric.buildActivity(DownloadManageActivity::class.java,
            Intent().putExtra("DATA", arrayListOf(info))).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val badge = screen.findViewById<TextView>(R.id.tv_downloading_num)
        assertEquals("1", badge.text.toString())

        val pages = screen.supportFragmentManager.fragments.filterIsInstance<DownloadedFragment>()
        fun listOf(downloading: Boolean) = pages.first {
            (it.requireView().findViewById<View>(R.id.download_ly).visibility == View.VISIBLE) == downloading
        }.requireView().findViewById<RecyclerView>(R.id.rl_download)
        val downloading = listOf(true)
        looper.idle()
        val row = downloading.getChildAt(0)
        val speed = row.findViewById<TextView>(R.id.tv_network_speed)
        assertEquals("暂停下载", speed.text.toString())

        row.findViewById<View>(R.id.download_star).performClick()      // start
        looper.idleFor(Duration.ofMillis(500))
        row.findViewById<View>(R.id.download_star).performClick()      // stop half way
        assertEquals("暂停下载", speed.text.toString())
        looper.idleFor(Duration.ofSeconds(3))
        val partial = info.percent
        assert(partial in 1 until info.total) { "stopped at $partial of ${info.total}" }
        assertEquals(1, downloading.adapter!!.itemCount)

        row.findViewById<View>(R.id.download_star).performClick()      // resume and finish
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(0, downloading.adapter!!.itemCount)
        assertEquals(info.total, info.percent)
        assertEquals(View.INVISIBLE, badge.visibility)
        val done = listOf(false)
        looper.idle()
        assertEquals("第一讲 极限", done.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
        val saved = DownloadChecker.getInstance(app)!!.query("n-dl", "vid-mine-dl").single()
        assertEquals(saved.total, saved.percent)
    }
}
