/*
 * Shows the remark of the current test question in an explanation popup anchored at the clicked
 * view. The question comes from fragment.currentIndex, which the page callback keeps updated.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.app.Activity
import android.view.View
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup

/** 备注查看：弹出解析 Popup */
class PracticeTestRemarkClickListener(
    private val list: SubjectList,
    private val fragment: PracticeTestFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val explanationView = PracticeExplainPopup.create(
            context = fragment.context as Activity,
            data = list.child_list!![fragment.currentIndex].remark
        )
        // create can return null, and then nothing is shown.
        explanationView?.show(v)
    }
}
