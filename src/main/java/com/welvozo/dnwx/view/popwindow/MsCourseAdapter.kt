/*
 * Supplies the msCourseList tags of StudyCoursePopup's msLayout and converts tag taps into a
 * course pick. A new selection is reported immediately through onSelected. An unselection is
 * checked 200 ms later and reported only if selectedId is still that course, so re-tapping the
 * current course also counts as a pick. Either way the popup's listener is called and the popup
 * dismissed.
 */
package com.welvozo.dnwx.view.popwindow

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudyCourseBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class MsCourseAdapter(private val contentView: View, options: List<StudyCourseBean>, private val studyCoursePopup: StudyCoursePopup) : TagAdapter<StudyCourseBean>(options) {
    /**
     * Example: selectedId "3" and tag 3 tapped again: after the delay "3" is unchanged, so it is
     * reported. If another tag is selected within the delay, onSelected has already replaced
     * selectedId and nothing happens here.
     */
    override fun unSelected(position: Int, view: View?) {
        super.unSelected(position, view)
        // Tapping the already selected course still reports it, unless another one got selected meanwhile
        contentView.handler.postDelayed({
            if (studyCoursePopup.selectedId == studyCoursePopup.courseData.msCourseList[position].course_id) {
                studyCoursePopup.listener?.invoke(studyCoursePopup.courseData.msCourseList[position])
                studyCoursePopup.dismiss()
            }
        }, 200)
    }

    /**
     * msLayout serves only as the parent for layout params, and the view is not attached; the cast
     * needs the item layout's root to be a TextView.
     */
    override fun getView(parent: FlowLayout?, position: Int, bean: StudyCourseBean?): View {
        val inflater = LayoutInflater.from(contentView.context)
        val tv = inflater
            .inflate(
                R.layout.item_practice_classify_item,
                contentView.findViewById<TagFlowLayout>(R.id.msLayout), false
            ) as TextView
        tv.text = bean?.cours_name
        return tv
    }

    /**
     * The id comparison filters out calls for the course already stored, and selectedId is set
     * before the listener and dismiss run.
     */
    override fun onSelected(position: Int, view: View?) {
        super.onSelected(position, view)
        if (studyCoursePopup.selectedId != studyCoursePopup.courseData.msCourseList[position].course_id) {
            studyCoursePopup.selectedId = studyCoursePopup.courseData.msCourseList[position].course_id
            studyCoursePopup.listener?.invoke(studyCoursePopup.courseData.msCourseList[position])
            studyCoursePopup.dismiss()
        }
    }
}
