/*
 * Exercises the knowledge-point practice list and the practice record list under Robolectric, with
 * data seeded into the server store reached through StandIn. Neither test opens the target
 * screens. Each clicks a row's button and inspects the intent taken from Seed.nextStarted: its
 * component, its TopicNo and Time extras, and the serialized topic list or sheet id. This pins
 * down what each screen hands over without depending on the next screen's layout.
 */
package com.welvozo.dnwx.practice

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.ui.practice.activity.ExamReportActivity
import com.welvozo.dnwx.ui.practice.activity.IntellectPracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeExamActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeRecordActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeTestActivity
import com.welvozo.dnwx.view.dialog.PracticeTypeDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntellectRecordTest {

    @After
    fun close() = Seed.closeAll()

    /** An objective knowledge point asks for the question types first, then opens its objective
     *  questions in practice mode. */
    @Test
    fun objectivePointAsksForTypesThenOpensPracticeMode() {
        StandIn.login()
        val tag = "ip"
        val screen = Seed.open(IntellectPracticeActivity::class.java, Intent()
            .putExtra("SubjectId", Seed.subject(tag)).putExtra("Type", "1201"))
        val rows = screen.findViewById<RecyclerView>(R.id.intellect_rl)
        // The list fills asynchronously, so the test waits for the single knowledge-point row
        // before reading it.
        StandIn.until { rows.childCount == 1 }
        assertEquals("每次最多随机抽取20道题目!", screen.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertEquals("题数：4道", rows.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
        rows.getChildAt(0).findViewById<View>(R.id.btn_practice).performClick()

        val fm = screen.supportFragmentManager
        StandIn.until { fm.fragments.any { it is PracticeTypeDialog } }
        val picker = fm.fragments.filterIsInstance<PracticeTypeDialog>().single().requireView()
        val all = picker.findViewById<CheckBox>(R.id.all_cb)
        // Click only when the box is unchecked, since clicking a checked "all" box would clear the
        // choice of all types.
        if (!all.isChecked) all.performClick()
        picker.findViewById<View>(R.id.btn_define).performClick()
        val test = Seed.nextStarted()
        assertEquals(PracticeTestActivity::class.java.name, test.component?.className)
        // The chosen topics travel as a serialized SubjectListBean under "Data". All four must
        // have category_value below 2000, the value the grading test uses for its subjective
        // topic, so only objective questions are opened.
        val topics = (test.getSerializableExtra("Data") as SubjectListBean).list
        assertEquals(4, topics.size)
        assertTrue(topics.all { it.category_value < 2000 })
    }

    /** A saved sheet continues at its last question with the paper's time; a redo of a submitted one
     *  starts again at the first question; the report opens for the submitted sheet. */
    @Test
    fun recordsContinueAtTheLastQuestionAndRedoStartsAtTheFirst() {
        StandIn.login()
        val tag = "rc"
        val store = StandIn.server.store
        val saved = Seed.sheet(Seed.paper(tag, "801", 30, 1, 1, 2, 3), Seed.topic(tag, 1) to listOf("A"))
        // Setting state 0 and last_topic_no 2 on the stored sheet makes it the unfinished one, the
        // row labelled to continue.
        store.find("answer_sheets", "id", saved).apply { addProperty("state", 0); addProperty("last_topic_no", 2) }
        val done = Seed.sheet(Seed.paper(tag, "802", 40, 1, 1, 3), Seed.topic(tag, 1) to listOf("B"))
        val screen = Seed.open(PracticeRecordActivity::class.java, Intent()
            .putExtra("", Seed.subject(tag)))
        val rows = screen.findViewById<RecyclerView>(R.id.record_rl)
        StandIn.until { rows.childCount == 2 }
        // Rows are found by their button label, not by position, so the list order does not
        // matter. single fails unless exactly one row carries the label.
        fun row(label: String) = (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.btn_practice).text.toString() == label }

        row("继续").findViewById<View>(R.id.btn_practice).performClick()
        val resume = Seed.nextStarted()
        assertEquals(PracticeExamActivity::class.java.name, resume.component?.className)
        // Continuing resumes at the stored last_topic_no of 2.
        assertEquals(2, resume.getIntExtra("TopicNo", 0))
        // Time is in seconds: the 30 passed to Seed.paper must arrive as 1800.
        assertEquals(30 * 60, resume.getIntExtra("Time", 0))

        row("重做").findViewById<View>(R.id.btn_practice).performClick()
        val redo = Seed.nextStarted()
        // The submitted sheet restarts at topic 1 with its own paper's 40 minutes, 2400 seconds.
        assertEquals(1, redo.getIntExtra("TopicNo", 0))
        assertEquals(40 * 60, redo.getIntExtra("Time", 0))

        // The report button on the redo row must open the report for the submitted sheet, the id
        // returned as done.
        row("重做").findViewById<View>(R.id.btn_report).performClick()
        val report = Seed.nextStarted()
        assertEquals(ExamReportActivity::class.java.name, report.component?.className)
        assertEquals(done, report.getStringExtra("SheetId"))
    }
}
