/*
 * Tests the record and course screens of the mine area for the um-rec user, against rows inserted
 * straight into StandIn.server's store. One record instead goes through LearnRecordsHelper and
 * MainActivity's upload, so both ways in are checked. Each screen is built, then StandIn.until
 * waits for its list to fill before the rows are compared with what the seeded data implies. Tests
 * that change global state restore it in finally: connectivity in the offline video test, the
 * RxBus subscription in the course test.
 */
package com.welvozo.dnwx.mine

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.mine.activity.LearnRecordDetailActivity
import com.welvozo.dnwx.ui.mine.activity.BindingMailboxActivity
import com.welvozo.dnwx.ui.mine.activity.DownloadManageActivity
import com.welvozo.dnwx.ui.mine.activity.LearnRecordActivity
import com.welvozo.dnwx.ui.mine.activity.MyCourseActivity
import com.welvozo.dnwx.ui.study.activity.StudyLBDetailActivity
import com.welvozo.dnwx.ui.mine.fragment.DownloadedFragment
import com.welvozo.dnwx.ui.mine.fragment.MyCourseFragment
import com.zhy.view.flowlayout.TagFlowLayout
import com.welvozo.dnwx.ui.mine.activity.LearnWeeklyActivity
import com.welvozo.dnwx.ui.mine.activity.MyNoteActivity
import com.welvozo.dnwx.ui.mine.activity.QuizActivity
import com.welvozo.dnwx.ui.mine.activity.TestResultActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Store
import java.text.SimpleDateFormat
import java.util.Calendar

/** Records, Q&A, notes, weekly report, exam scores, my courses, offline video, e-mail, for a student of its own. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    private val uid = "um-rec"
    private val store get() = StandIn.server.store

    @Before
    fun setUp() {
        // Created once; later runs reuse the user and log in with the same credentials.
        if (store.find("users", "id", uid) == null)
            store.insert("users", Store.obj("id", uid, "phone", "13700000107", "password", "rec_pw1", "nickname", "记录学员"))
        StandIn.login("13700000107", "rec_pw1")
    }

    @After
    fun back() = StandIn.login()

    /**
     * Returns the date plus the given number of days in yyyy-MM-dd, so the weekly figures always
     * fall in the current or the previous week.
     */
    private fun day(plus: Int): String {
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, plus) }
        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun recordsQuestionsAndNotesListTheStudentsOwnRows() {
        store.insert("study_records", Store.obj("user_id", uid, "node_id", "n2", "start", "2026-12-01 09:00:00",
            "study_long_second", 600))
        // the n1 record is one the app keeps and uploads at start, as MainActivity sends it
        var userCode by Preference("user_code", "")
        userCode = "S-rec"
        LearnRecordsHelper.getInstance(RuntimeEnvironment.getApplication())
            .insertRecord(LearnRecordsInfo("S-rec", "n1", "2026-12-03 09:00:00", "2026-12-03 09:15:00", 900, 1.0f, 1, 1))
        // Building MainActivity triggers the upload; the wait below proves the row reached the
        // store under this user.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        StandIn.until { store.where("study_records") { it["user_id"]?.asString == uid && it["node_id"]?.asString == "n1" }.isNotEmpty() }
        store.insert("questions", Store.obj("id", "q-rec", "user_id", uid, "node_id", "n2", "content", "散文的线索怎么找？",
            "time", "2026-12-02 10:00:00"))
        store.insert("question_feedbacks", Store.obj("id", "qf-rec", "question_id", "q-rec", "user_id", "u2",
            "content", "看反复出现的意象。", "time", "2026-12-02 11:00:00"))
        store.insert("notes", Store.obj("id", "note-rec", "user_id", uid, "node_id", "n1", "content", "论点常在首尾。",
            "time", "2026-12-04 20:00:00"))

        val records = Robolectric.buildActivity(LearnRecordActivity::class.java).setup().get()
        // Selects the records page whose Type argument is empty.
        val all = records.supportFragmentManager.fragments.first { it.arguments?.getString("Type") == "" }
        val list = all.requireView().findViewById<RecyclerView>(R.id.rl_record)
        StandIn.until { list.childCount > 0 }
        // n1 and n2 both belong to course c1, so they merge into one course row.
        assertEquals(1, list.childCount)   // both nodes are in c1: one course row
        assertEquals("大学语文精讲", text(list.getChildAt(0), R.id.tv_course_name))
        // The row shows the later of the two start times.
        assertEquals("2026-12-03 09:00:00", text(list.getChildAt(0), R.id.tv_time))
        val nodes = store.where("nodes") { it["course_id"]?.asString == "c1" }.size
        // The lesson count is taken from the store's nodes for c1, so it follows the seed data.
        assertEquals("总课时：${nodes}个课时", text(list.getChildAt(0), R.id.tv_course_time))
        list.getChildAt(0).findViewById<View>(R.id.btn_see_detail).performClick()
        val detail = Robolectric.buildActivity(LearnRecordDetailActivity::class.java, shadowOf(records).nextStartedActivity).setup().get()
        val rows = detail.findViewById<RecyclerView>(R.id.content_rl)
        StandIn.until { rows.childCount == 2 }
        // 600 seconds is 00:10:00 and 900 is 00:15:00; compared as a set because the row order is
        // not fixed.
        assertEquals(setOf("学习总时长：00:10:00", "学习总时长：00:15:00"), (0 until 2).map { text(rows.getChildAt(it), R.id.tv_study_time) }.toSet())

        val quiz = Robolectric.buildActivity(QuizActivity::class.java).setup().get()
        val questions = quiz.findViewById<RecyclerView>(R.id.rl_course_answer)
        StandIn.until { questions.childCount > 0 }
        assertEquals(1, questions.childCount)
        assertEquals("散文的线索怎么找？", text(questions.getChildAt(0), R.id.tv_quiz_content))
        // A reply from another user appears as the answer under this user's question.
        assertEquals("看反复出现的意象。", text(questions.getChildAt(0), R.id.tv_answer))

        val notes = Robolectric.buildActivity(MyNoteActivity::class.java).setup().get()
        val noteList = notes.findViewById<RecyclerView>(R.id.rl_note)
        StandIn.until { noteList.childCount > 0 }
        assertEquals(1, noteList.childCount)
        assertEquals("论点常在首尾。", text(noteList.getChildAt(0), R.id.tv_content))
        // The course label joins the course name and the node title.
        assertEquals("大学语文精讲：1.1 论说文阅读方法", text(noteList.getChildAt(0), R.id.tv_course))
    }

    @Test
    fun weeklyReportAndExamScoresShowWhatTheServerComputes() {
        // 5400 seconds today is 1.5 hours.
        store.insert("study_records", Store.obj("user_id", uid, "node_id", "n1", "start", day(0) + " 00:10:00",
            "study_long_second", 5400))
        store.insert("study_records", Store.obj("user_id", uid, "node_id", "n2", "start", day(-7) + " 09:00:00",
            "study_long_second", 3600))   // last week: not in the total
        store.insert("answer_sheets", Store.obj("id", "as-rec", "user_id", uid, "time", day(0) + " 00:20:00"))
        val weekly = Robolectric.buildActivity(LearnWeeklyActivity::class.java).setup().get()
        // tv_last_time shows -- until the report loads.
        StandIn.until { text(weekly.window.decorView, R.id.tv_last_time) != "--" }
        assertEquals("1.5", text(weekly.window.decorView, R.id.tv_time))
        assertEquals(day(0) + " 00:10:00", text(weekly.window.decorView, R.id.tv_last_time))
        // One answer sheet today gives a practice count of 1.
        assertEquals("1", text(weekly.window.decorView, R.id.tv_practice_num))

        store.insert("grades", Store.obj("id", "g-rec1", "user_id", uid, "grade_date", "2026年10月", "time", "2026-10-20",
            "subject_name", "英语", "score", "66"))
        store.insert("grades", Store.obj("id", "g-rec2", "user_id", uid, "grade_date", "2026年10月", "time", "2026-10-21",
            "subject_name", "政治", "score", "81"))
        val result = Robolectric.buildActivity(TestResultActivity::class.java).setup().get()
        val rows = result.findViewById<RecyclerView>(R.id.rl_result)
        StandIn.until { rows.childCount == 2 }
        assertEquals("手机号码：13700000107", text(result.window.decorView, R.id.tv_phone))
        // The two grades appear in the order of their time field, English first.
        assertEquals(listOf("英语 66 2026年10月", "政治 81 2026年10月"), (0 until 2).map {
            val row = rows.getChildAt(it)
            "${text(row, R.id.tv_course_name)} ${text(row, R.id.tv_grade)} ${text(row, R.id.tv_time)}"
        })
    }

    @Test
    fun myCoursesListTheBoughtProductsCoursesAndOpenOne() {
        // Products p1 and p3 are bought once; each becomes a tab and a page.
        if (store.where("student_products") { it["user_id"]?.asString == uid }.isEmpty())
            listOf("p1", "p3").forEach { store.insert("student_products", Store.obj("user_id", uid, "product_id", it, "time", "2026-12-01 09:00:00")) }
        val screen = Robolectric.buildActivity(MyCourseActivity::class.java).setup().get()
        val tabs = screen.findViewById<RecyclerView>(R.id.rl_tab)
        fun pages() = screen.supportFragmentManager.fragments.filterIsInstance<MyCourseFragment>()
        StandIn.until { tabs.childCount == 2 && pages().size == 2 }
        assertEquals("2027成人高考专升本全程班", text(tabs.getChildAt(0), R.id.title_name))
        // Finds a page by its Select argument, which holds its tab index.
        fun page(index: Int) = pages().single { it.requireArguments().getInt("Select") == index }.requireView()
        // Each tag is a ViewGroup whose first child is the TextView with the course name.
        fun tags(index: Int, id: Int) = page(index).findViewById<TagFlowLayout>(id).let { l ->
            (0 until l.childCount).map { ((l.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() } }
        assertEquals(listOf("专升本直播串讲"), tags(0, R.id.zbLayout))   // live
        assertEquals(listOf("大学语文精讲"), tags(0, R.id.lbLayout))    // recorded
        // The face-to-face section is hidden on p1's page because p1 has no such course.
        assertEquals(View.GONE, page(0).findViewById<View>(R.id.ms_ly).visibility)
        assertEquals(listOf("高数冲刺面授"), tags(1, R.id.msLayout))    // face-to-face, on p3's page

        var opened: Map<String, String>? = null
        // Selecting a recorded course posts on home_main the product and course ids and finishes
        // the screen; the subscription is removed in finally so it does not outlive the test.
        RxBus.get().subscribe(this, "home_main", RxBus.EventListener<HashMap<String, String>> { opened = it })
        try {
            page(0).findViewById<TagFlowLayout>(R.id.lbLayout).adapter.setSelectedList(0)
            StandIn.until { opened != null }
            assertEquals(mapOf("productId" to "p1", "courseId" to "c1"), opened)
            assertTrue(screen.isFinishing)
        } finally {
            RxBus.get().unregister(this)
        }
    }

    @Test
    fun downloadedVideoOpensInThePlayerOffline() {
        val app = RuntimeEnvironment.getApplication()
        val info = PolyvDownloadInfo("大学语文精讲", "c1", "", "n-off", "vid-mine-off", "600", 1000L, 1, "离线视频")
        info.fileType = 0
        // percent equal to total marks the record finished, so it appears on the downloaded page.
        info.percent = 1000L
        info.total = 1000L
        DownloadChecker.getInstance(app)!!.insert(info)
        // Returns the connectivity shadow for the context given, so both the app and the screen
        // can be set offline.
        fun offline(c: Context) = shadowOf(c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        offline(app).setActiveNetworkInfo(null)
        try {
            val screen = Robolectric.buildActivity(DownloadManageActivity::class.java,
                Intent().putExtra("DATA", arrayListOf(info))).setup().get()
            // Set again on the screen's context so the manager the screen queries also reports no
            // network.
            offline(screen).setActiveNetworkInfo(null)
            StandIn.until { screen.supportFragmentManager.fragments.count { it is DownloadedFragment && it.view != null } == 2 }
            val done = screen.supportFragmentManager.fragments.filterIsInstance<DownloadedFragment>().first {
                it.requireView().findViewById<View>(R.id.download_ly).visibility != View.VISIBLE
            }.requireView().findViewById<RecyclerView>(R.id.rl_download)
            StandIn.until { done.childCount == 1 }
            assertEquals("离线视频", text(done.getChildAt(0), R.id.tv_title))
            done.getChildAt(0).performClick()
            // Offline, the finished video opens StudyLBDetailActivity with the record's vid and
            // node_id as extras.
            val started = shadowOf(screen).nextStartedActivity
            assertEquals(StudyLBDetailActivity::class.java.name, started?.component?.className)
            assertEquals("vid-mine-off", started.getStringExtra("vid"))
            assertEquals("n-off", started.getStringExtra("node_id"))
        } finally {
            offline(app).setActiveNetworkInfo(online)
        }
    }

    @Test
    fun emailIsBoundOnlyWithTheCodeSentToIt() {
        val user = store.find("users", "id", uid)
        user.remove("email")
        val screen = Robolectric.buildActivity(BindingMailboxActivity::class.java).setup().get()
        // The image code comes from StandIn.imageCode and must be entered before a code can be
        // sent.
        val imgCode = StandIn.imageCode(screen)
        val email = screen.findViewById<EditText>(R.id.edt_email)
        val code = screen.findViewById<EditText>(R.id.edt_code)
        email.setText("rec@mail")
        screen.findViewById<EditText>(R.id.edit_img_code).setText(imgCode)
        screen.findViewById<View>(R.id.btn_code).performClick()
        // The address without a dotted domain is refused, so no code is sent.
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast())
        email.setText("rec@mail.cn")
        screen.findViewById<View>(R.id.btn_code).performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "已将验证码发送至邮箱" }
        // The server keeps sent codes keyed by email: plus the address; !! fails if none was sent.
        val sent = store.codes["email:rec@mail.cn"]!!

        // A wrong code leaves the user without an email.
        code.setText("x$sent")
        screen.findViewById<View>(R.id.btn_define).performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "邮箱验证码错误" }
        assertFalse(user.has("email"))
        code.setText(sent)
        screen.findViewById<View>(R.id.btn_define).performClick()
        StandIn.until { screen.isFinishing }
        assertEquals("rec@mail.cn", user["email"].asString)
    }
}
