/*
 * Covers the practice hub and its side screens under Robolectric: subject picking, the hub's
 * counters, the assessment report, the mistake book, favourites and notes. Rows for collects and
 * notes are inserted straight into the server store through StandIn. Sheets come from Seed, so
 * each test controls exactly what the screens count. Changes the screens make are confirmed by
 * polling the store, and, for notes, the JSON object returned by insert is reread until its
 * content changes.
 */
package com.welvozo.dnwx.practice

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.practice.activity.AssessReportActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeClassifyActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeCollectActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeErrorActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeNoteActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeNoteDetailActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Store

@RunWith(RobolectricTestRunner::class)
class PracticeHubTest {

    @After
    fun close() = Seed.closeAll()

    /** Picking another subject's child stores it and opens the hub for it. */
    @Test
    fun pickingASubjectStoresItAndOpensTheHub() {
        StandIn.login()
        // The picker starts on subject s1 in practice mode, so the second row's child, s2, is
        // another subject.
        val picker = Seed.open(PracticeClassifyActivity::class.java, Intent().putExtra("ID", "s1").putExtra("TYPE", "practice"))
        val rows = picker.findViewById<RecyclerView>(R.id.classify_rl)
        StandIn.until { rows.childCount >= 2 }
        // Selecting the first tag of the second row is enough to start the hub; no confirm button
        // is pressed.
        rows.getChildAt(1).findViewById<TagFlowLayout>(R.id.tagLayout).adapter.setSelectedList(0)
        val hub = Seed.nextStarted()
        assertEquals(PracticeActivity::class.java.name, hub.component?.className)
        assertEquals("s2", hub.getStringExtra("ID"))
        // Reading the Preference delegate under the "practice" key, with an empty default, shows
        // the picked subject was persisted and not only passed in the intent.
        val stored by Preference("practice", "")
        assertEquals("s2", stored)
    }

    /** The hub shows days, answered count and my rank; its assessment report shows my accuracy. */
    @Test
    fun hubShowsMyCountsAndTheAssessmentReportMyAccuracy() {
        StandIn.login()
        val tag = "hb"
        Seed.sheet(Seed.paper(tag, "801", 30, 1, 1, 3), Seed.topic(tag, 1) to listOf("B"), Seed.topic(tag, 3) to listOf("A", "C"))
        val hub = Seed.open(PracticeActivity::class.java, Intent().putExtra("ID", Seed.subject(tag)))
        val rank = hub.findViewById<TextView>(R.id.tv_ranking)
        // The rank starts as "NO.0", so the test waits for it to change before reading any
        // counter.
        StandIn.until { rank.text.toString() != "NO.0" }
        assertEquals("科目$tag", hub.findViewById<TextView>(R.id.titleName).text.toString())
        // One seeded sheet gives one day of practice. Its two answered topics, 1 and 3, give the
        // count of 2.
        assertEquals("1天", hub.findViewById<TextView>(R.id.tv_day_sum).text.toString())
        assertEquals("2题", hub.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals("NO.1", rank.text.toString())
        assertEquals("2", hub.findViewById<TextView>(R.id.tv_count).text.toString())

        hub.findViewById<View>(R.id.btn_assess_report).performClick()
        val report = Seed.open(AssessReportActivity::class.java, Seed.nextStarted())
        val accuracy = report.findViewById<TextView>(R.id.tv_accuracy)
        StandIn.until { accuracy.text.toString() != "0" }
        // The assessment report shows 50% without a decimal, unlike the exam report's 50.0%.
        assertEquals("50%", accuracy.text.toString())
        assertEquals("1", report.findViewById<TextView>(R.id.tv_answer_num).text.toString())
        assertEquals("1", report.findViewById<TextView>(R.id.tv_rank_sum).text.toString())
    }

    /** The mistake book counts the questions last answered wrong, the favourites the collected ones. */
    @Test
    fun mistakeBookAndFavouritesCountTheirQuestions() {
        StandIn.login()
        val tag = "mb"
        Seed.sheet(Seed.paper(tag, "801", 30, 1, 1, 2, 3), Seed.topic(tag, 1) to listOf("B"),
            Seed.topic(tag, 2) to listOf("B"), Seed.topic(tag, 3) to listOf("A"))
        // The collect row is added directly for u1, the same user id the other store checks here
        // use. Only topic 2 is collected, hence one favourite.
        StandIn.server.store.insert("topic_collects", Store.obj("user_id", "u1", "exam_topic_id", Seed.topic(tag, 2)))
        val subject = Intent().putExtra("SubjectId", Seed.subject(tag))
        val book = Seed.open(PracticeErrorActivity::class.java, subject)
        val count = book.findViewById<TextView>(R.id.titleRight)
        StandIn.until { count.text.isNotEmpty() }
        // Of the three answered topics, two are expected to count as last answered wrong.
        assertEquals("共有2条", count.text.toString())

        val favourites = Seed.open(PracticeCollectActivity::class.java, subject)
        val collected = favourites.findViewById<TextView>(R.id.titleRight)
        StandIn.until { collected.text.isNotEmpty() }
        assertEquals("（共有1条收藏）", collected.text.toString())
    }

    /** A note is edited on its own page and saved to the server; selected notes are deleted after the confirm. */
    @Test
    fun noteIsEditedAndSelectedNotesAreDeleted() {
        StandIn.login()
        val tag = "nt"
        val sid = Seed.subject(tag)
        val store = StandIn.server.store
        // The returned object is kept so its content and id can be checked after the screen edits
        // and deletes the note.
        val first = store.insert("topic_notes", Store.obj("user_id", "u1", "exam_topic_id", Seed.topic(tag, 1), "content", "旧笔记", "time", "2026-12-13 10:00:00"))
        store.insert("topic_notes", Store.obj("user_id", "u1", "exam_topic_id", Seed.topic(tag, 2), "content", "第二条", "time", "2026-12-13 11:00:00"))
        val notes = Seed.open(PracticeNoteActivity::class.java, Intent().putExtra("SubjectId", sid))
        val rows = notes.findViewById<RecyclerView>(R.id.content_rl)
        StandIn.until { rows.childCount == 2 }

        rows.getChildAt(1).performClick() // the oldest note comes last
        val edit = Seed.nextStarted()
        assertEquals(PracticeNoteDetailActivity::class.java.name, edit.component?.className)
        val detail = Seed.open(PracticeNoteDetailActivity::class.java, edit)
        val content = detail.findViewById<EditText>(R.id.tv_content)
        assertEquals("旧笔记", content.text.toString())
        content.setText("新的笔记")
        detail.findViewById<View>(R.id.titleRight).performClick()
        // The save must reach the store before the detail screen finishes; both are polled because
        // each happens asynchronously.
        StandIn.until { first["content"].asString == "新的笔记" }
        StandIn.until { detail.isFinishing }

        // The title's right button puts the list into selection mode, so the next row click
        // selects the note instead of opening it.
        notes.findViewById<View>(R.id.titleRight).performClick()
        rows.getChildAt(1).performClick()
        assertEquals("已选1个", notes.findViewById<TextView>(R.id.tv_select_sum).text.toString())
        notes.findViewById<View>(R.id.tv_delete).performClick()
        // Deletion waits on this confirm; answering it positively lets the request go out.
        Seed.answerBaseDialog(notes.supportFragmentManager, true)
        // The note must leave both the store and the list, which is left with the second note
        // only.
        StandIn.until { store.find("topic_notes", "id", first["id"].asString) == null }
        StandIn.until { rows.childCount == 1 }
        assertNull(store.find("topic_notes", "id", first["id"].asString))
    }
}
