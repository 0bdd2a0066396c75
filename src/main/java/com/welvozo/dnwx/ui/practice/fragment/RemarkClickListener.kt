/*
 * Shows the remark of the question selected in the analysis fragment in an explanation popup
 * anchored at the tapped view. It uses the index that the page callback keeps in
 * fragment.currentIndex.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.app.Activity
import android.view.View
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup

/**
 * 练习解析页面的点击事件监听器
 */

/**
 * 点击备注按钮的处理
 */
class RemarkClickListener(
    private val list: SubjectList,
    private val fragment: PracticeAnalysisFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // fragment.context must be an Activity, otherwise the cast throws.
        val explanationView = PracticeExplainPopup.create(
            context = fragment.context as Activity,
            data = list.child_list!![fragment.currentIndex].remark
        )
        explanationView?.show(v)
    }
}
