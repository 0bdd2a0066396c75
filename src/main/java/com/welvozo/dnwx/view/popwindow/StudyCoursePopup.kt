/*
 * Shows a dropdown popup listing courses in up to three tag groups, taken from courseData's
 * zbCourseList, lbCourseList and msCourseList, and reports the picked course through listener. The
 * popup owns selectedId and courseData, and the three adapters read and write these fields
 * directly, so together they hold the state of a pick. initData builds the groups and marks the
 * current course, and update swaps the data and rebuilds the groups. showAsDropDown anchors the
 * popup below a view and dims the activity until the popup closes.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageButton
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudyCourseBean
import com.welvozo.dnwx.bean.StudyCourseIfyBean
import com.zhy.view.flowlayout.TagFlowLayout

class StudyCoursePopup(val activity: Activity, course: StudyCourseIfyBean, selectedId: String) {
    var listener: ((StudyCourseBean) -> Unit)? = null
    /**
     * This is the id of the current choice. Adapters compare against it to tell a new pick from a
     * repeat tap, and overwrite it when a different course is chosen.
     */
    var selectedId: String = selectedId
    /**
     * Adapters index into these lists by tag position, so this must hold the same lists the
     * current adapters were built from.
     */
    var courseData: StudyCourseIfyBean = course

    private val contentView: View = LayoutInflater.from(activity).inflate(R.layout.pop_study_course_ify, null, false)
    private val popupWindow: PopupWindow
    private var isShowing = false

    init {
        contentView.findViewById<AppCompatImageButton>(R.id.btn_close)
            .setOnClickListener { dismiss() }
        // initData works only on contentView, so it can run before popupWindow is assigned.
        initData()

        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_translate_around
    }

    /**
     * Each group follows the same steps. An empty list hides its section. Otherwise the section is
     * shown, a fresh adapter replaces any earlier one, and the tag whose course_id equals
     * selectedId is marked selected. Example: with selectedId "12" and lbCourseList ids
     * ["5","12"], only index 1 of lbLayout is preselected, and groups without "12" start with
     * nothing selected.
     */
    private fun initData() {
        if (courseData.zbCourseList.isNotEmpty()) {
            with(contentView.findViewById<LinearLayout>(R.id.zb_ly)) {
                visibility = View.VISIBLE
            }
            with(contentView.findViewById<TagFlowLayout>(R.id.zbLayout)) {
                val zbAdapter = ZbCourseAdapter(contentView, courseData.zbCourseList, this@StudyCoursePopup)
                adapter = zbAdapter
                for (i in courseData.zbCourseList.indices) {
                    if (courseData.zbCourseList[i].course_id == selectedId) {
                        zbAdapter.setSelectedList(i)
                    }
                }
            }
        } else {
            with(contentView.findViewById<LinearLayout>(R.id.zb_ly)) {
                visibility = View.GONE
            }
        }
        if (courseData.lbCourseList.isNotEmpty()) {
            with(contentView.findViewById<LinearLayout>(R.id.lb_ly)) {
                visibility = View.VISIBLE
            }
            with(contentView.findViewById<TagFlowLayout>(R.id.lbLayout)) {
                val lbAdapter = LbCourseAdapter(contentView, courseData.lbCourseList, this@StudyCoursePopup)
                adapter = lbAdapter
                for (i in courseData.lbCourseList.indices) {
                    if (courseData.lbCourseList[i].course_id == selectedId) {
                        lbAdapter.setSelectedList(i)
                    }
                }
            }
        } else {
            with(contentView.findViewById<LinearLayout>(R.id.lb_ly)) {
                visibility = View.GONE
            }
        }
        if (courseData.msCourseList.isNotEmpty()) {
            with(contentView.findViewById<LinearLayout>(R.id.ms_ly)) {
                visibility = View.VISIBLE
            }
            with(contentView.findViewById<TagFlowLayout>(R.id.msLayout)) {
                val msAdapter = MsCourseAdapter(contentView, courseData.msCourseList, this@StudyCoursePopup)
                adapter = msAdapter
                for (i in courseData.msCourseList.indices) {
                    if (courseData.msCourseList[i].course_id == selectedId) {
                        msAdapter.setSelectedList(i)
                    }
                }
            }
        } else {
            with(contentView.findViewById<LinearLayout>(R.id.ms_ly)) {
                visibility = View.GONE
            }
        }
    }

    /**
     * This is internal so the adapters can close the popup after reporting a pick.
     */
    internal fun dismiss() {
        popupWindow.dismiss()
        isShowing = false
    }

    fun showAsDropDown(view: View) {
        popupWindow.showAsDropDown(view)
        isShowing = true

        // Set on each show, so any close path restores full alpha and clears the dim flag on the
        // activity window.
        popupWindow.setOnDismissListener {
            val lp: WindowManager.LayoutParams = activity.window.attributes
            lp.alpha = 1f
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity.window.attributes = lp
        }

        // The attributes must be reassigned to the window for the 0.7 alpha and FLAG_DIM_BEHIND to
        // take effect.
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = 0.7f
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window.attributes = lp
    }

    /**
     * Both fields are replaced before initData, because the new adapters read them. The popup
     * window itself is neither closed nor shown again.
     */
    fun update(course: StudyCourseIfyBean, selectedId: String) {
        this.selectedId = selectedId
        this.courseData = course
        initData()
    }

    companion object Factory {
        fun create(activity: Activity, course: StudyCourseIfyBean, selectedId: String): StudyCoursePopup {
            return StudyCoursePopup(activity = activity, course = course, selectedId = selectedId)
        }
    }
}
