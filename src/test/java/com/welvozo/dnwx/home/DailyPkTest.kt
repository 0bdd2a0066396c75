/*
 * Plays a daily PK paper in EveryDayPkActivity, answering every question right except the last,
 * and checks the energy counter, the jump to the result screen and the stored PK record. The user
 * info and the paper come from blocking calls on the request service. The activity therefore
 * starts with the same paper the test iterates over.
 */
package com.welvozo.dnwx.home

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.net.NetAppProvider
import com.welvozo.dnwx.ui.pk.activity.EveryDayPkActivity
import com.welvozo.dnwx.ui.pk.activity.PracticePkResultActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DailyPkTest {

    @Test
    fun answersAreSubmittedAndCorrectOnesAddEnergy() {
        StandIn.login()
        val info = NetAppProvider.requestService.getStudentPkInfo("s1").blockingGet().data
        val paper = NetAppProvider.requestService.getPkPaperTopicList("s1", 809).blockingGet().data
        val intent = Intent(RuntimeEnvironment.getApplication(), EveryDayPkActivity::class.java)
            .putExtra("UserInfo", info).putExtra("Data", paper)
        val activity = Robolectric.buildActivity(EveryDayPkActivity::class.java, intent).setup().get()
        val energy = activity.findViewById<TextView>(R.id.tv_user_integral)
        val start = energy.text.toString().toInt()

        // all right but the last
        paper.list.forEachIndexed { i, q ->
            activity.onAnswerSelected(q.itemList.first { it.is_answer == (i < paper.list.size - 1) })
            // Advances the main looper one second past stay_second, so the activity's delayed work
            // can move on before the next answer is given.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(paper.paper.stay_second + 1))
        }
        // On the last question the pick takes an item whose is_answer is false, so exactly one
        // answer is wrong.
        val right = paper.list.size - 1
        // With five questions and a topic_energy of 10, for example, the counter must rise by 4 ×
        // 10 = 40.
        assertEquals(start + right * paper.paper.topic_energy, energy.text.toString().toInt())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.until { app.peekNextStartedActivity() != null }
        assertEquals(PracticePkResultActivity::class.java.name, app.nextStartedActivity.component?.className)

        val rec = StandIn.server.store.where("pk_records") { it.get("user_id")?.asString == "u1" }.last()
        assertEquals(right, rec.get("right_count").asInt)
        assertEquals(paper.list.size, rec.get("done_count").asInt)
        assertEquals(2, rec.get("pk_result").asInt)
    }
}
