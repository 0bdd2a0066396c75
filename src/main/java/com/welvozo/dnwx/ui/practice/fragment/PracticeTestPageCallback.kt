/*
 * Keeps the test screen in step with the pager. Each page change stores the index in the fragment
 * for the click listeners and refreshes the mark button, category and number views. It passes the
 * question's collect state and exam_topic_id to the host activity, then reapplies the fragment's
 * theme and text size.
 */
package com.welvozo.dnwx.ui.practice.fragment

import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.ui.practice.activity.PracticeTestActivity

class PracticeTestPageCallback(
    private val list: SubjectList,
    private val fragment: PracticeTestFragment
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // 更新当前题目在子题目列表中的位置索引
        fragment.currentIndex = position

        fragment.requireView().findViewById<AppCompatTextView>(R.id.btn_sign).apply {
            isSelected = list.child_list!![position].is_mark
        }

        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_subject_type).apply {
            text = list.child_list!![position].category_name
        }

        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_num).apply {
            text = list.child_list!![position].topic_no.toString()
        }

        // 更新收藏状态
        val activity = fragment.activity as PracticeTestActivity
        // The cast requires a PracticeTestActivity host; any other host makes it throw.
        activity.updateTopicCollect(
            list.child_list!![position].topic_no,
            list.child_list!![position].is_collect
        )

        // 更新当前题目的 exam_topic_id
        activity.updateExamTopicId(list.child_list!![position].exam_topic_id)

        // 重新应用当前主题
        fragment.applyTheme(fragment.themeMode)

        // 重新应用当前字号
        fragment.setTextSize(fragment.currentTextSize)
    }
}
