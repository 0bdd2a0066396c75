/*
 * Expands or collapses a chapter row's nested lesson list, swaps the arrow icon to match, and
 * writes the new state into the bean's is_select flag. StudyLBCourseAdapter reads that flag when
 * it binds a row, so the chosen state is restored after the row is recycled and bound again.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.R

internal class ItemSwitchClickListener(
    private val holder: RecyclerView.ViewHolder,
    private val bean: StudyLBCourseListBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(holder.itemView) {
            // The list's current visibility decides the direction, not the bean flag: a visible
            // list collapses, and a GONE or INVISIBLE list expands.
            if (findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility == View.VISIBLE) {
                findViewById<AppCompatImageView>(R.id.switch_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        BaseApplication.getAppContext(),
                        R.drawable.ic_study_hide
                    )
                )
                findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility = View.GONE
                bean.is_select = false
            } else {
                findViewById<AppCompatImageView>(R.id.switch_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        BaseApplication.getAppContext(),
                        R.drawable.ic_study_show
                    )
                )
                findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility = View.VISIBLE
                bean.is_select = true
            }
        }
    }

}
