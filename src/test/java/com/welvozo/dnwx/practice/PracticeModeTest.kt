/*
 * Runs mistake practice in practice mode under Robolectric. A paper with two topics is seeded,
 * with both answered, so the menu has questions to offer. The test follows the menu's started
 * intent into PracticeTestActivity, where it reads the clock, answers through the single- and
 * multiple-choice lists inside the ViewPager2, and opens the answer sheet. Seed.idle advances the
 * main looper between steps, so clicks and timer ticks take effect before each assertion.
 */
package com.welvozo.dnwx.practice

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.practice.activity.ErrorPracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeTestActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PracticeModeTest {

    @After
    fun close() = Seed.closeAll()

    /** Mistake practice opens the wrong questions in practice mode; its clock counts up, a
     *  single choice does not move on by itself, and the answer sheet marks a partly chosen multiple
     *  choice as wrong. */
    @Test
    fun mistakesInPracticeModeCountUpAndAPartialMultipleChoiceIsWrong() {
        StandIn.login()
        val tag = "pm"
        val paper = Seed.paper(tag, "801", 20, 1, 1, 3)
        Seed.sheet(paper, Seed.topic(tag, 1) to listOf("B"), Seed.topic(tag, 3) to listOf("A"))
        val menu = Seed.open(ErrorPracticeActivity::class.java, Intent()
            .putExtra("SubjectId", Seed.subject(tag)))
        val tip = menu.findViewById<TextView>(R.id.tv_tip)
        StandIn.until { tip.text.isNotEmpty() }
        assertEquals("每次最多抽取20道题目!", tip.text.toString())
        menu.findViewById<View>(R.id.btn_order_test).performClick()
        val intent = Seed.nextStarted()
        assertEquals(PracticeTestActivity::class.java.name, intent.component?.className)
        // The order-practice button starts PracticeTestActivity under its order-practice title.
        assertEquals("顺序练习", intent.getStringExtra("Title"))

        val test = Seed.open(PracticeTestActivity::class.java, intent)
        val clock = test.findViewById<TextView>(R.id.tv_time)
        // The clock shows 00:01 right after opening. After Seed.idle(2) it reads 00:03, so it
        // counts up rather than down.
        assertEquals("00:01", clock.text.toString())
        Seed.idle(2)
        assertEquals("00:03", clock.text.toString())

        val pager = test.findViewById<ViewPager2>(R.id.test_viewPager)
        val single = test.findViewById<RecyclerView>(R.id.single_rl)
        StandIn.until { single.childCount > 0 }
        single.getChildAt(0).performClick()
        Seed.idle()
        // In practice mode, picking a single-choice option keeps the pager on page 0 instead of
        // advancing.
        assertEquals(0, pager.currentItem)

        // The pager is moved by hand, since answering does not move it.
        pager.currentItem = 1
        Seed.idle()
        val multiple = test.findViewById<RecyclerView>(R.id.multiple_rl)
        StandIn.until { multiple.childCount > 0 }
        multiple.getChildAt(0).performClick() // only A of A, C
        Seed.idle()
        pager.currentItem = 0
        Seed.idle()

        test.findViewById<View>(R.id.btn_answer).performClick()
        Seed.idle()
        val cells = Seed.answerSheet()
        // The sheet has a cell only for the two topics this practice opened.
        assertEquals(setOf("1", "2"), cells.keys)
        // Cell 2, the multiple choice with only A picked, must carry the pink shape's colour. Cell
        // 1 must carry the grey one.
        assertEquals(Seed.colourOf(R.drawable.shape_grey_round), Seed.colour(cells.getValue("1")))
        assertEquals(Seed.colourOf(R.drawable.shape_pink_round), Seed.colour(cells.getValue("2")))
    }
}
