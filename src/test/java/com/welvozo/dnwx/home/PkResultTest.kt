/*
 * Checks how DoublePkResultActivity renders one stored result row. show inserts a pk_records row
 * with a chosen result, rival score, star change, energy and upgrade flag. It then opens the
 * screen for that pk id and waits until the tip text is filled. The test reads the texts and
 * checks whether a PkUpgradeDialog fragment is attached.
 */
package com.welvozo.dnwx.home

import android.content.Intent
import android.widget.TextView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.ui.pk.activity.DoublePkResultActivity
import com.welvozo.dnwx.view.dialog.PkUpgradeDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Store

@RunWith(RobolectricTestRunner::class)
class PkResultTest {

    /**
     * Every row has is_up true, so whether the upgrade dialog appears is decided by upShow alone.
     */
    private fun show(pkId: String, result: Int, rival: Int?, starState: Int, energy: Int, upShow: Boolean): DoublePkResultActivity {
        val rec = Store.obj("pk_id", pkId, "sheet_id", "sh_$pkId", "user_id", "u1", "subject_id", "s1", "pk_type", 810,
            "pk_result", result, "use_second", 65, "right_count", 3, "done_count", 4, "total_count", 5, "total_score", 30,
            "rival_nick_name", "对手", "rival_img_url", "", "rival_use_second", 70, "star_state", starState,
            "get_energy", energy, "is_up", true, "dan_name", "青铜", "star_count", 1, "time", "2026-12-14 10:00:00")
        // With a null rival the rival_total_score property is left out entirely, not set to null,
        // so the screen must cope with a missing field.
        if (rival != null) rec.addProperty("rival_total_score", rival)
        StandIn.server.store.insert("pk_records", rec)
        val intent = Intent(RuntimeEnvironment.getApplication(), DoublePkResultActivity::class.java)
            .putExtra("DATA", EveryDayPkBean(pkId, "", upShow))
        val activity = Robolectric.buildActivity(DoublePkResultActivity::class.java, intent).setup().get()
        // An empty tip means the record has not loaded yet. Asserting before this would read the
        // layout defaults.
        StandIn.until { activity.findViewById<TextView>(R.id.result_tip).text.isNotEmpty() }
        return activity
    }

    private fun DoublePkResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun DoublePkResultActivity.upgradeShown() =
        supportFragmentManager.fragments.any { it is PkUpgradeDialog }

    @Test
    fun drawWithoutRivalScoreShowsBlankScoreSignedDeltasAndNoUpgradeUnlessAllowed() {
        StandIn.login()
        val draw = show("pk_t1", 0, null, -1, 0, upShow = false)
        assertEquals("势均力敌，不相上下", draw.text(R.id.result_tip))
        assertEquals("30", draw.text(R.id.tv_own_score))
        assertEquals("", draw.text(R.id.tv_other_score))
        assertEquals("-1", draw.text(R.id.tv_star))
        assertEquals("0", draw.text(R.id.tv_energy))
        assertEquals(false, draw.upgradeShown())

        val win = show("pk_t2", 1, 20, 1, 5, upShow = true)
        assertEquals("聪明机智，速度过人", win.text(R.id.result_tip))
        assertEquals("20", win.text(R.id.tv_other_score))
        assertEquals("+1", win.text(R.id.tv_star))
        assertEquals("+5", win.text(R.id.tv_energy))
        assertEquals(true, win.upgradeShown())
    }
}
