/*
 * Tests the course and chapter presenters directly, without any screen. Each presenter is attached
 * to a dynamic-proxy view that records every call in calls. shown waits for the next matching
 * call, clears the record and returns its first argument. Because the record is cleared on every
 * read, the requests in each test must be checked one at a time, in the order they are made. Store
 * checks through StandIn confirm the writes.
 */
package com.welvozo.dnwx.study

import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.easefun.polyv.livecloudclass.modules.detail.mvp.presenter.PolyvDetailPresenter
import com.easefun.polyv.livecloudclass.modules.note.mvp.presenter.PolyvNotePresenter
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.BackCommentList
import com.welvozo.dnwx.bean.BackQuizList
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.bean.ZBCalenderBean
import com.welvozo.dnwx.ui.study.mvp.presenter.BackCommentPresenter
import com.welvozo.dnwx.ui.study.mvp.presenter.LbStudyPresenter
import com.welvozo.dnwx.ui.study.mvp.presenter.PlayBackQuizDetailPresenter
import com.welvozo.dnwx.ui.study.mvp.presenter.PlayBackQuizPresenter
import com.welvozo.dnwx.ui.study.mvp.presenter.StudyCalendarPresenter
import com.welvozo.dnwx.ui.study.mvp.presenter.StudyLBDetailPresenter
import com.welvozo.dnwx.ui.study.mvp.presenter.ZbStudyPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** The course pages' and chapter tabs' presenters against the stand-in, each with a view that records what it is shown. */
@RunWith(RobolectricTestRunner::class)
class CourseDataTest {
    /**
     * Every non-Object call on any proxy view is appended here as a name with its arguments. A
     * copy-on-write list lets presenter callbacks add to it while the test thread scans it.
     */
    private val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

    /**
     * equals, hashCode and toString are answered by identity, so proxies behave as plain objects
     * in collections. Other methods are recorded. Those returning primitive boolean get true,
     * because returning null for a primitive return type would make the proxy call throw; all
     * others get null.
     */
    private inline fun <reified V> view(): V = Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { p, m, a ->
        when (m.name) {
            "equals" -> p === a!![0]
            "hashCode" -> System.identityHashCode(p)
            "toString" -> "view"
            else -> { calls.add(m.name to (a?.toList() ?: emptyList())); if (m.returnType == Boolean::class.javaPrimitiveType) true else null }
        }
    } as V

    /** The first argument of the next call named name; an error shown instead fails the test. */
    private fun shown(name: String): Any? {
        // A showError call also ends the wait, so a failed request fails fast instead of waiting
        // out the poll.
        StandIn.until { calls.any { it.first == name || it.first == "showError" } }
        val call = calls.first { it.first == name || it.first == "showError" }
        // Clearing drops calls left over from earlier requests, so the next shown sees only later
        // ones.
        calls.clear()
        // The argument list is the message, so a failure shows the error's details.
        assertEquals("${call.second}", name, call.first)
        // Every expected callback here has at least one argument. A call with none would throw on
        // index 0.
        return call.second[0]
    }

    @Before
    fun login() = StandIn.login()

    @Suppress("UNCHECKED_CAST")
    @Test
    fun livePageFaceToFacePageAndCalendar() {
        ZbStudyPresenter().apply { attachView(view()) }.requestZBCourseDetail("c2")
        val live = shown("showZBCourseInfo") as StudyZBCourseListBean
        // The newest live node, n5, is reported apart from the live_course list, which holds only
        // n4.
        assertEquals("n5", live.new_Live?.node_id)
        assertEquals(listOf("n4"), live.live_course.map { it.node_id })

        LbStudyPresenter().apply { attachView(view()) }.requestCourseList("c3")
        val ms = shown("showCourseList") as List<StudyLBCourseListBean>
        assertEquals(listOf("极限与连续"), ms.flatMap { it.node_data }.map { it.node_name })

        val calendar = StudyCalendarPresenter().apply { attachView(view()) }
        calendar.requestCalendar(null, null, 2027, 3, 1)
        // Only day 15 is expected in the calendar result.
        assertEquals(listOf(15), (shown("showCalendar") as List<ZBCalenderBean>).map { it.day })
        calendar.requestCalendarPaged(null, null, 2027, 3, 10, 0)
        assertEquals(listOf("n5"), (shown("showChapterList") as List<ChapterList>).map { it.node_id })
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun chapterDetailCollectQuestionsCommentsAndNotes() {
        val store = StandIn.server.store
        val detail = PolyvDetailPresenter().apply { attachView(view()) }
        detail.requestPolyvDetail("n1")
        val bean = shown("getPolyvDetail") as CourseDetailBean
        assertEquals("vid_c1_n1", bean.vid)
        assertTrue(bean.download_url!!.endsWith("files/handouts/n1.txt"))
        // The store is queried directly, so collecting and cancelling are judged by the rows they
        // leave, not by the callbacks alone.
        fun collected() = store.where("course_collects") { it["user_id"]?.asString == "u1" && it["course_id"]?.asString == "c4" }.isNotEmpty()
        detail.requestCollectCourse("c4"); shown("collectSuccess")
        assertTrue(collected())
        detail.requestCancelCollect("c4"); shown("cancelCollectSuccess")
        assertTrue(!collected())

        val quiz = PlayBackQuizPresenter().apply { attachView(view()) }
        quiz.requestAddQuiz("n8", "诗经的六义是什么？"); shown("addQuizSuccess")
        quiz.requestQuizList("n8", 1)
        // The question id is taken from the list result, so the answer below is attached to the
        // quiz just added.
        val question = (shown("showQuizList") as List<BackQuizList>).first { it.question_content == "诗经的六义是什么？" }
        val answers = PlayBackQuizDetailPresenter().apply { attachView(view()) }
        answers.requestAddAnswer(question.question_id, "风雅颂赋比兴"); shown("showAnswerSuccess")
        answers.requestAnswers(question.question_id, 1)
        assertTrue((shown("showAnswer") as CourseAnswerBean).list.any { it.content == "风雅颂赋比兴" })

        StudyLBDetailPresenter().apply { attachView(view()) }.requestEvaluate("n8", "很好", 5); shown("evaluateCourseSuccess")
        val comments = BackCommentPresenter().apply { attachView(view()) }
        comments.requestComments("n8", 1)
        // single requires exactly one evaluation with this text and a grade of 5, the one added
        // above.
        val mine = (shown("showComments") as List<BackCommentList>).single { it.content == "很好" && it.grade == 5f }
        comments.deleteComments(arrayListOf(mine.course_evaluation_id)); shown("onCommentSuccess")
        // After the delete, no evaluation by u1 may remain for n8 in the store.
        assertTrue(store.where("course_evaluations") { it["node_id"]?.asString == "n8" && it["user_id"]?.asString == "u1" }.isEmpty())

        val notes = PolyvNotePresenter().apply { attachView(view()) }
        notes.requestAddNote(null, hashMapOf("node_id" to "n8", "note_content" to "赋比兴是表现手法", "duration" to 65)); shown("addNoteSuccess")
        notes.requestNoteList("n8", 1)
        val note = (shown("getNoteList") as List<MyNoteBean>).first { it.note_content == "赋比兴是表现手法" }
        // The duration of 65 sent with the note must come back unchanged in the list.
        assertEquals(65, note.duration)
        notes.requestChangeNote(note.note_id, "赋比兴是三种表现手法"); shown("changeNoteSuccess")
        assertEquals("赋比兴是三种表现手法", store.find("notes", "id", note.note_id)["content"].asString)
        notes.requestDeleteNote(arrayListOf(note.note_id)); shown("deleteNoteSuccess")
        // find returns null once the note row is gone.
        assertEquals(null, store.find("notes", "id", note.note_id))
    }
}
