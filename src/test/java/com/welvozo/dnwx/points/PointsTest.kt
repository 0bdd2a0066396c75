/*
 * Walks the points screens under Robolectric. Each screen is built with open(), and rows() returns
 * its RecyclerView's item count once an adapter is set. The hub test follows each button's started
 * Intent into a new screen and checks its list. The sign-in test saves u1's integral and sign
 * records, opens sign-in twice, then restores both in a finally block. The draw test spins the
 * wheel, advances the main looper and follows the records button.
 */
package com.welvozo.dnwx.points

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.integral.activity.*
import com.welvozo.dnwx.view.luckyturntable.LuckyMonkeyPanelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Hub, sign-in, calendar, lucky draw, detail, exchange, shop, explanation, recharge. */
@RunWith(RobolectricTestRunner::class)
class PointsTest {

    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    /**
     * Waits only for the adapter to be attached, not for rows to arrive, so the count is whatever
     * the adapter holds at that moment.
     */
    private fun rows(a: Activity, id: Int): Int {
        StandIn.until { a.findViewById<RecyclerView>(id)?.adapter != null }
        return a.findViewById<RecyclerView>(id).adapter!!.itemCount
    }

    @Test
    fun hubButtonsOpenScreensThatListTheirRows() {
        val hub = open(MyIntegralActivity::class.java)
        assertEquals(7, rows(hub, R.id.rl_week))
        // Maps each hub button to its list id and expected row count. An expected count of 0 only
        // requires at least one row, as for the explanation list.
        mapOf(R.id.btn_exchange to (R.id.rl_exchange_record to 6), R.id.btn_detail to (R.id.rl_content to 8),
            R.id.btn_shop to (R.id.rl_goods to 4), R.id.rightImg to (R.id.rl_explain to 0)).forEach { (button, list) ->
            hub.findViewById<View>(button).performClick()
            val intent = shadowOf(hub).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            val n = rows(screen, list.first)
            if (list.second > 0) assertEquals(list.second, n) else assertEquals(true, n > 0)
        }
        hub.findViewById<View>(R.id.btn_sign_in).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)
        hub.findViewById<View>(R.id.btn_luck_draw).performClick()
        assertEquals(LuckDrawActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)
        assertEquals(6, rows(open(GoldCoinRechargeActivity::class.java), R.id.rl_recharge))
    }

    @Test
    fun signInCountsOncePerDayAndOpensTheCalendar() {
        StandIn.login()
        val store = StandIn.server.store
        val user = store.find("users", "id", "u1")
        // Keeps the JsonElement, or null, so the finally block can restore the exact prior value
        // or remove a field that did not exist.
        val had = if (user.has("integral")) user["integral"] else null
        // Snapshot of the existing records, used later to delete only the rows this test added.
        val before = store.where("sign_records") { it["user_id"]?.asString == "u1" }.toSet()
        try {
            fun shown() = open(SignInActivity::class.java).also { s ->
                StandIn.until { s.findViewById<TextView>(R.id.tv_integral).text.startsWith("当前积分") } }
            val first = shown()
            assertEquals("当前积分：${user["integral"].asInt}", first.findViewById<TextView>(R.id.tv_integral).text.toString())
            // Opening sign-in a second time leaves the shown integral unchanged and adds no second
            // record, so two opens give before.size + 1 rows.
            val second = shown()
            assertEquals(first.findViewById<TextView>(R.id.tv_integral).text, second.findViewById<TextView>(R.id.tv_integral).text)
            assertEquals(before.size + 1, store.where("sign_records") { it["user_id"]?.asString == "u1" }.size)
            second.findViewById<View>(R.id.btn_record).performClick()
            assertEquals(SignInRecordActivity::class.java.name, shadowOf(second).nextStartedActivity.component?.className)
        } finally {
            store.where("sign_records") { it["user_id"]?.asString == "u1" && it !in before }.forEach { store.remove("sign_records", it) }
            if (had == null) user.remove("integral") else user.add("integral", had)
        }
        // Runs after the restore. Clicking tv_year_month makes it show the current year alone and
        // hides btn_top_month.
        val record = open(SignInRecordActivity::class.java)
        record.findViewById<View>(R.id.tv_year_month).performClick()
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR).toString(),
            record.findViewById<TextView>(R.id.tv_year_month).text.toString())
        assertEquals(View.GONE, record.findViewById<View>(R.id.btn_top_month).visibility)
    }

    @Test
    fun luckyDrawSpinsThenStopsAndRecordsOpen() {
        val draw = open(LuckDrawActivity::class.java)
        val wheel = draw.findViewById<LuckyMonkeyPanelView>(R.id.luck_draw_view)
        draw.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(true, wheel.isSpinning())
        // Three seconds of looper time let the spin run out; the wheel then stops and its end
        // callback shows a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        StandIn.until { !wheel.isSpinning() }
        assertEquals("结束回调", ShadowToast.getTextOfLatestToast())
        draw.findViewById<View>(R.id.titleRight).performClick()
        val records = shadowOf(draw).nextStartedActivity
        assertEquals(WinningRecordActivity::class.java.name, records.component?.className)
        assertEquals(6, rows(Robolectric.buildActivity(WinningRecordActivity::class.java, records).setup().get(), R.id.rl_winning_record))
    }
}
