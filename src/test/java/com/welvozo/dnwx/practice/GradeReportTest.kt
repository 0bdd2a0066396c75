/*
 * Drives the grading flow end to end under Robolectric, against the server store reached through
 * StandIn. A paper and an answer sheet are seeded, and the subjective topic is fetched through the
 * app's request service and handed to GradeActivity. Each screen started next is then opened from
 * Seed.nextStarted, in the order the app launches them: grading, report, error analysis. Server
 * writes finish asynchronously, so every check on the store polls with StandIn.until rather than
 * asserting at once.
 */
package com.welvozo.dnwx.practice

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.net.NetAppProvider
import com.welvozo.dnwx.ui.practice.activity.ExamReportActivity
import com.welvozo.dnwx.ui.practice.activity.GradeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeAnalysisActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeNoteDetailActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GradeReportTest {

    @After
    fun close() = Seed.closeAll()

    /** A self-grade above the topic's score is capped, a partial entry keeps it, and it is sent;
     *  the report shows the accuracy, the error analysis shows the wrong answer as wrong, and an error
     *  report reaches the server. */
    @Test
    fun gradeIsCappedThenReportAndErrorAnalysisAndErrorFeedback() {
        StandIn.login()
        val tag = "gr"
        val paper = Seed.paper(tag, "802", 30, 1, 1, 3, 5)
        val sheetId = Seed.sheet(paper, Seed.topic(tag, 1) to listOf("B"), Seed.topic(tag, 3) to listOf("A", "C"),
            Seed.topic(tag, 5) to listOf("论点论据论证"))
        // A page size of 999 brings every topic of the paper in one page. single fails unless
        // exactly one topic has category_value 2000. Its topic_no is set to 1 before it is passed
        // to the grading screen.
        val subjective = NetAppProvider.requestService.getExamPaperTopicPageList(1, 999, paper).blockingGet().data.list
            .single { it.category_value == 2000 }.apply { topic_no = 1 }
        val ctx = RuntimeEnvironment.getApplication()
        // started from an activity, as the exam screen does
        val host = Seed.open(PracticeNoteDetailActivity::class.java, Intent())
        GradeActivity.launch(host, arrayListOf(subjective), sheetId, 1)
        val grade = Seed.open(GradeActivity::class.java, Seed.nextStarted())
        val score = grade.findViewById<EditText>(R.id.fraction_edt)
        score.setText("15")
        Seed.idle()
        // Typing 15 leaves 10 in the field, so the score is capped at this topic's maximum while
        // typing.
        assertEquals("10", score.text.toString())
        score.setText(".") // not a number yet: the capped score stays
        Seed.idle()
        grade.findViewById<View>(R.id.btn_submit).performClick()
        // The confirm dialog is answered positively, and the text it returns must be the submit
        // prompt.
        assertEquals("确认是否提交", Seed.answerBaseDialog(grade.supportFragmentManager, true))
        // The sheet is looked up again on each call, so the polling below sees the items as they
        // are now. single requires exactly one item for topic 5.
        val item = { StandIn.server.store.find("answer_sheets", "id", sheetId)["items"].asJsonArray
            .map { it.asJsonObject }.single { it["exam_topic_id"]?.asString == Seed.topic(tag, 5) } }
        // A stored score of 10 shows that the capped value was sent, not the typed 15 or the
        // partial ".".
        StandIn.until { item()["score"].asFloat == 10f }

        val reportIntent = Seed.nextStarted()
        assertEquals(ExamReportActivity::class.java.name, reportIntent.component?.className)
        val report = Seed.open(ExamReportActivity::class.java, reportIntent)
        val accuracy = report.findViewById<TextView>(R.id.tv_accuracy)
        // The field starts at "0", so the test waits for it to change before comparing. The
        // expected 50.0% and answer count of 1 are what the seeded answers must yield.
        StandIn.until { accuracy.text.toString() != "0" }
        assertEquals("50.0%", accuracy.text.toString())
        assertEquals("正确率", report.findViewById<TextView>(R.id.tv_accuracy_tip).text.toString())
        assertEquals("1", report.findViewById<TextView>(R.id.tv_answer_num).text.toString())

        report.findViewById<View>(R.id.btn_error_analysis).performClick()
        val analysisIntent = Seed.nextStarted()
        assertEquals(PracticeAnalysisActivity::class.java.name, analysisIntent.component?.className)
        val analysis = Seed.open(PracticeAnalysisActivity::class.java, analysisIntent)
        val answer = analysis.findViewById<TextView>(R.id.tv_answer)
        StandIn.until { answer.text.isNotEmpty() }
        // The shown text doubles as the assertion message, so a failure prints what was actually
        // displayed.
        assertTrue(answer.text.toString(), answer.text.toString().contains("我的答案:\tB\t\t回答错误"))

        analysis.findViewById<View>(R.id.btn_error).performClick()
        Seed.idle()
        // The error report form opens as a popup window, so it is read from the application's
        // latest popup.
        val popup = shadowOf(ctx).latestPopupWindow.contentView
        // Selecting tag index 0 should give exactly one entry in type_list, which is checked at
        // the end.
        popup.findViewById<TagFlowLayout>(R.id.tagLayout).adapter.setSelectedList(0)
        popup.findViewById<EditText>(R.id.edit_content).setText("题干里有一个错别字需要改正")
        popup.findViewById<View>(R.id.btn_define).performClick()
        // The feedback is keyed by topic 1, the question shown as answered wrong.
        StandIn.until { StandIn.server.store.find("error_feedbacks", "exam_topic_id", Seed.topic(tag, 1)) != null }
        val feedback = StandIn.server.store.find("error_feedbacks", "exam_topic_id", Seed.topic(tag, 1))
        assertEquals("题干里有一个错别字需要改正", feedback["content"].asString)
        assertEquals(1, feedback["type_list"].asJsonArray.size())
    }
}
