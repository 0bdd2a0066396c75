/*
 * Builds exam data and drives the practice and exam screens. For each tag, Seed creates a subject
 * holding copies of topics t1..t8, an exam point, and papers over those topics. It also has
 * helpers that read answer-sheet cells, colours, started Intents and dialog messages. Every screen
 * opened with Seed.open is remembered so that closeAll can destroy it after each test. The tests
 * open a paper from the chapter list and follow the Intent into PracticeExamActivity, then step
 * the main looper to check the clock, answer options, and check the submit dialogs and the sheet
 * written to the store.
 */
package com.welvozo.dnwx.practice

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonArray
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.practice.activity.GradeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeExamActivity
import com.welvozo.dnwx.ui.practice.activity.ZLMPracticeActivity
import com.welvozo.dnwx.view.dialog.PracticeHandlerDialog
import com.welvozo.dnwx.view.dialog.ScoreDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.junit.After
import server.Store
import java.time.Duration

/** A subject of a test's own: copies of the seed topics t1..t8 (t6 the composite of t7, t8) and papers over them. */
internal object Seed {
    /**
     * A getter, so every use reads the store current at that moment.
     */
    private val store get() = StandIn.server.store

    /**
     * The category id is the guard, so later calls for the same tag, such as from paper() and
     * again from the test, return the same id without copying topics twice.
     */
    fun subject(tag: String): String {
        val sid = "s_$tag"
        if (store.find("subject_categories", "id", sid) != null) return sid
        store.insert("subject_categories", Store.obj("id", sid, "name", "科目$tag", "pid", "none"))
        for (n in 1..8) {
            // Deep-copied so that changing id, subject and point leaves t1..t8 untouched. A topic
            // that has children gets them pointed at this tag's copies, e.g. ex_t7 and ex_t8 for
            // tag ex.
            val t = store.find("exam_topics", "id", "t$n").deepCopy()
            t.addProperty("id", topic(tag, n))
            t.addProperty("subject_id", sid)
            t.addProperty("point_id", "pt_$tag")
            if (t.has("children")) t.add("children", JsonArray().apply { add(topic(tag, 7)); add(topic(tag, 8)) })
            store.insert("exam_topics", t)
        }
        store.insert("exam_points", Store.obj("point_id", "pt_$tag", "point_code", "X", "subject_id", sid,
            "exam_channel", "高频", "name", "考点$tag", "remark", "", "topic_category_type", "1201"))
        return sid
    }

    /**
     * For example, topic("ex", 3) is "ex_t3".
     */
    fun topic(tag: String, n: Int) = "${tag}_t$n"

    /** A paper of the subject on a plate; paper_type 1 timed exam, 2 untimed exam, 3 practice. */
    fun paper(tag: String, plate: String, minutes: Int, type: Int, vararg topics: Int): String {
        val sid = subject(tag)
        // The paper id is built from tag and plate, e.g. p_ex_801 for tag ex and plate 801.
        val id = "p_${tag}_$plate"
        store.insert("exam_papers", Store.obj("id", id, "subject_id", sid, "plate", plate, "name", "试卷$tag",
            "exam_minute", minutes, "paper_type", type, "difficult_degree", "中等", "topics", topics.map { topic(tag, it) }))
        return id
    }

    /** A submitted sheet of u1 with the given answers, judged as the server judges them. */
    fun sheet(paper: String, vararg answers: Pair<String, List<String>>): String {
        val items = JsonArray()
        for ((topic, answer) in answers) {
            // is_correct compares ordered lists, so an answer ["B","A"] against the key ["A","B"]
            // counts as wrong; the score is always 0.
            val key = store.find("exam_topics", "id", topic)["answer"].asJsonArray.map { it.asString }
            items.add(Store.obj("exam_topic_id", topic, "paper_topic_id", "$paper:$topic", "stu_answer", answer,
                "is_correct", key == answer, "score", 0f))
        }
        val sh = Store.obj("user_id", "u1", "paper_id", paper, "state", 1, "expand_second", 75,
            "last_topic_no", 1, "time", "2026-12-13 10:00:00")
        sh.add("items", items)
        // Returns the id the store assigned on insert.
        return store.insert("answer_sheets", sh)["id"].asString
    }

    /** The cells of the answer sheet popup just shown, by topic number. */
    fun answerSheet(): Map<String, TextView> {
        val sheet = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup content is measured and laid out by hand at a fixed 1080×1920, so its list
        // children exist before the walk.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        sheet.layout(0, 0, 1080, 1920)
        val out = mutableMapOf<String, TextView>()
        fun walk(v: View) {
            // Skips tv_num texts that contain a slash, such as a "2/3" counter, so only the cell
            // numbers become keys.
            if (v is TextView && v.id == R.id.tv_num && !v.text.contains("/")) out[v.text.toString()] = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(sheet)
        return out
    }

    /**
     * Solid colour of a GradientDrawable background. colourOf reads the same from a drawable
     * resource, so the two can be compared.
     */
    fun colour(v: View) = (v.background as GradientDrawable).color!!.defaultColor
    fun colourOf(id: Int) = (ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), id) as GradientDrawable).color!!.defaultColor

    /**
     * Controllers of every screen started by open(), kept for closeAll.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts a screen with the intent its caller builds; closeAll() destroys it (screens register on RxBus). */
    fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    fun closeAll() {
        // Each teardown runs inside runCatching, so one screen that fails to pause, stop or
        // destroy does not stop the rest from being torn down.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    /**
     * With seconds > 0 the looper clock advances that far and runs the timers falling due on the
     * way. With 0 it runs only the work already due.
     */
    fun idle(seconds: Long = 0) {
        if (seconds > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        else shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.until { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    /** Answers the showing BaseDialog (an AlertDialog) and returns its message. */
    fun answerBaseDialog(fm: androidx.fragment.app.FragmentManager, yes: Boolean): String {
        // Takes the last BaseDialog if several are showing. The message is read before the click,
        // because an AlertDialog button dismisses the dialog.
        StandIn.until { fm.fragments.any { it is BaseDialog } }
        val d = fm.fragments.filterIsInstance<BaseDialog>().last().dialog as AlertDialog
        val text = d.findViewById<TextView>(android.R.id.message)!!.text.toString()
        d.getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        // Lets the work posted by the click run before the caller goes on.
        idle()
        return text
    }
}

@RunWith(RobolectricTestRunner::class)
class ExamPaperTest {

    @After
    fun close() = Seed.closeAll()

    /** A chapter paper opens in exam mode from its list, its clock counts down, a single choice
     *  moves on by itself, time-up warns with the unanswered count, and the submit of a timed paper with a
     *  subjective question offers self-grading. */
    @Test
    fun timedChapterPaperCountsDownWarnsAtTimeUpAndOffersGrading() {
        StandIn.login()
        // Tag ex, plate 801, one minute, type 1 (timed), with topics 1, 3 and 5.
        val paper = Seed.paper("ex", "801", 1, 1, 1, 3, 5)
        val list = Seed.open(ZLMPracticeActivity::class.java, Intent()
            .putExtra("SubjectId", Seed.subject("ex")).putExtra("Plate", "801"))
        val rows = list.findViewById<RecyclerView>(R.id.zlm_rl)
        StandIn.until { rows.childCount == 1 }
        val start = rows.getChildAt(0).findViewById<TextView>(R.id.btn_practice)
        assertEquals("做题", start.text.toString())
        start.performClick()
        val intent = Seed.nextStarted()
        assertEquals(PracticeExamActivity::class.java.name, intent.component?.className)
        // One minute arrives as Time 60 seconds. After setup the clock already reads 00:59, and
        // one looper second later 00:58.
        assertEquals(60, intent.getIntExtra("Time", -1))

        val exam = Seed.open(PracticeExamActivity::class.java, intent)
        val clock = exam.findViewById<TextView>(R.id.tv_time)
        assertEquals("00:59", clock.text.toString())
        Seed.idle(1)
        assertEquals("00:58", clock.text.toString())

        val options = exam.findViewById<RecyclerView>(R.id.single_rl)
        StandIn.until { options.childCount > 0 }
        // Choosing the first option of the single-choice question moves the pager to item 1, shown
        // as question 2.
        options.getChildAt(0).performClick()
        Seed.idle()
        assertEquals(1, exam.findViewById<ViewPager2>(R.id.test_viewPager).currentItem)
        assertEquals("2", exam.findViewById<TextView>(R.id.tv_num).text.toString())

        // Advances at most 60 seconds and stops stepping once the clock reads 00:00.
        repeat(60) { if (clock.text.toString() != "00:00") Seed.idle(1) }
        assertEquals("00:00", clock.text.toString())
        val fm = exam.supportFragmentManager
        StandIn.until { fm.fragments.any { it is PracticeHandlerDialog } }
        val timeUp = fm.fragments.filterIsInstance<PracticeHandlerDialog>().single().requireView()
        // One of the three questions is answered, so the time-up message counts 2 unanswered.
        assertEquals("交卷时间到，你还有2道题未作答，是否确认交卷?", timeUp.findViewById<TextView>(R.id.tv_content).text.toString())
        timeUp.findViewById<View>(R.id.btn_cancel).performClick() // 继续答题: the overtime counts up
        // The clock now counts up: its seconds part, read one second apart, rises by one, e.g.
        // "00:02" gives 2 and then "00:03" gives 3.
        Seed.idle(2)
        val overtime = clock.text.toString()
        Seed.idle(1)
        assertEquals(overtime.substring(3).toInt() + 1, clock.text.toString().substring(3).toInt())

        exam.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting with unanswered questions first asks for confirmation, and yes is clicked.
        assertEquals("检测到您还有未作答的题目 确认是否提交?", Seed.answerBaseDialog(fm, true))
        // The sheet is found by paper id and awaited at state 1. Its first item holds A and is
        // judged correct, which is the option chosen earlier.
        val sheet = { StandIn.server.store.where("answer_sheets") { it["paper_id"]?.asString == paper }.firstOrNull() }
        StandIn.until { sheet()?.get("state")?.asInt == 1 }
        val first = sheet()!!["items"].asJsonArray[0].asJsonObject
        assertEquals("A", first["stu_answer"].asJsonArray[0].asString)
        assertTrue(first["is_correct"].asBoolean)

        // The timed paper then shows ScoreDialog. Its cancel button opens GradeActivity with the
        // sheet's id and TotalSize 1.
        StandIn.until { fm.fragments.any { it is ScoreDialog } }
        fm.fragments.filterIsInstance<ScoreDialog>().single().requireView().findViewById<View>(R.id.btn_cancel).performClick()
        val grade = Seed.nextStarted()
        assertEquals(GradeActivity::class.java.name, grade.component?.className)
        assertEquals(sheet()!!["id"].asString, grade.getStringExtra("SheetId"))
        assertEquals(1, grade.getIntExtra("TotalSize", 0))
    }

    /** An untimed paper counts up, collects and marks the question shown, colours the answer sheet
     *  (answered light green, current grey), and its submit goes straight to the report, without grading. */
    @Test
    fun untimedPaperCountsUpAndSubmitGoesToTheReport() {
        StandIn.login()
        // Type 2 with 0 minutes over topics 2 and 5. The clock starts at 00:01 and reads 00:03 two
        // looper seconds later.
        Seed.paper("ey", "804", 0, 2, 2, 5)
        val list = Seed.open(ZLMPracticeActivity::class.java, Intent()
            .putExtra("SubjectId", Seed.subject("ey")).putExtra("Plate", "804"))
        val rows = list.findViewById<RecyclerView>(R.id.zlm_rl)
        StandIn.until { rows.childCount == 1 }
        rows.getChildAt(0).findViewById<View>(R.id.btn_practice).performClick()
        val exam = Seed.open(PracticeExamActivity::class.java, Seed.nextStarted())
        val clock = exam.findViewById<TextView>(R.id.tv_time)
        assertEquals("00:01", clock.text.toString())
        Seed.idle(2)
        assertEquals("00:03", clock.text.toString())

        val store = StandIn.server.store
        // Counts u1's collect or mark rows for ey_t2, the question shown first. Both buttons must
        // also end up selected.
        fun flagged(name: String) = store.where(name) { it["user_id"]?.asString == "u1" && it["exam_topic_id"]?.asString == Seed.topic("ey", 2) }.size
        exam.findViewById<View>(R.id.btn_collect).performClick()
        exam.findViewById<View>(R.id.btn_sign).performClick()
        StandIn.until { flagged("topic_collects") == 1 && flagged("topic_marks") == 1 }
        StandIn.until { exam.findViewById<View>(R.id.btn_collect).isSelected && exam.findViewById<View>(R.id.btn_sign).isSelected }

        val options = exam.findViewById<RecyclerView>(R.id.single_rl)
        StandIn.until { options.childCount > 0 }
        // Choosing an option moves on to question 2, so when the answer sheet opens, cell 1 is the
        // answered one and cell 2 the current one.
        options.getChildAt(1).performClick()
        Seed.idle()
        exam.findViewById<View>(R.id.btn_answer).performClick()
        Seed.idle()
        val cells = Seed.answerSheet()
        assertEquals(Seed.colourOf(R.drawable.shape_light_green_round), Seed.colour(cells.getValue("1")))
        assertEquals(Seed.colourOf(R.drawable.shape_grey_round), Seed.colour(cells.getValue("2")))

        // Confirming the submit starts the report screen, named here by its class string, and
        // finishes the exam screen; no ScoreDialog is involved.
        exam.findViewById<View>(R.id.btn_submit).performClick()
        Seed.answerBaseDialog(exam.supportFragmentManager, true)
        val report = Seed.nextStarted()
        assertEquals("com.welvozo.dnwx.ui.practice.activity.ExamReportActivity", report.component?.className)
        assertTrue(exam.isFinishing)
    }
}
