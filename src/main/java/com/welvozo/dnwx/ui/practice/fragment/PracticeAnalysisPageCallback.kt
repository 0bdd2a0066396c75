/*
 * Keeps the analysis screen in step with the pager. Each page change stores the new index in the
 * fragment, so the click listeners act on the same question. It then refreshes the mark button,
 * category and number views, and passes the question's collect state and exam_topic_id to the host
 * activity.
 */
package com.welvozo.dnwx.ui.practice.fragment

import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.ui.practice.activity.PracticeAnalysisActivity

/**
 * 页面变化时刷新数据
 */
class PracticeAnalysisPageCallback(
    private val list: SubjectList,
    private val fragment: PracticeAnalysisFragment
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // 更新当前索引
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
        val activity = fragment.activity as PracticeAnalysisActivity
        // The cast requires the fragment to be hosted by PracticeAnalysisActivity; any other host,
        // or no host, makes it throw.
        activity.updateCollectState(
            list.child_list!![position].topic_no,
            list.child_list!![position].is_collect
        )

        // 更新当前题目的 exam_topic_id
        activity.updateExamTopicId(list.child_list!![position].exam_topic_id)
    }
}
