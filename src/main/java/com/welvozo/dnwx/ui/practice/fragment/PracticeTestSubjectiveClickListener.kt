/*
 * Lets the user edit a subjective answer while the analysis is hidden. A click opens an edit
 * dialog seeded with the current answer text. The dialog callback writes the new value back to the
 * view and to the fragment's subject, then posts it on RxBus under the "test_tag" tag.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.view.dialog.PracticeEditDialog
import java.util.HashMap

/**
 * 提交主观题答案（弹出编辑框）
 */
class PracticeTestSubjectiveClickListener(
    private val fragment: PracticeTestFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Once the analysis is shown, clicks do nothing, so the answer can no longer change.
        if (!fragment.isAnalysisShown) {
            PracticeEditDialog.create(fragment.childFragmentManager, fragment.requireView()
                .findViewById<AppCompatTextView>(R.id.subjective_edt).text.toString(),)
                .setCallback { value ->
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.subjective_edt)
                        .text = value
                    // 更新本地数据
                    fragment.subject?.stu_answer = arrayListOf(value)
                    // 发送 RxBus 事件
                    val answerMap = HashMap<String, Any?>()
                    // If subject is null, topic_no is sent as an empty string rather than null.
                    answerMap["topic_no"] = fragment.subject?.topic_no ?: ""
                    answerMap["answer"] = arrayListOf(value)
                    RxBus.getDefault().post(answerMap, "test_tag")
                }
        }
    }
}
