/*
 * Sends a mark request for the question the analysis fragment shows: on click it reads
 * fragment.currentIndex, picks that child question and passes its exam_topic_id as JSON to the
 * fragment's presenter.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.view.View
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.bean.SubjectList
import java.util.HashMap

/**
 * 点击标记按钮的处理
 */
class MarkClickListener(
    private val list: SubjectList,
    private val fragment: PracticeAnalysisFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val markParams = HashMap<String, Any?>()
        // child_list must be non-null and currentIndex in range, otherwise this throws.
        markParams["exam_topic_id"] = list.child_list!![fragment.currentIndex].exam_topic_id
        fragment.presenter.requestMistakeAdd(JsonUtils.JsonEncoder.encode(markParams))
    }
}
