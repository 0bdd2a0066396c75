/*
 * Lists test results one per row, showing the exam time, subject name and score, with row
 * backgrounds alternating between a tinted colour and white. The adapter holds no state beyond the
 * list it was given.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.TestResultList
import kotlinx.android.synthetic.main.item_test_result.view.*

/**
 * 测试成绩
 */
class TestResultAdapter(
    val context: Context?,
    val data: List<TestResultList>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {
            // Even positions (0, 2, 4) get the tinted background and odd positions get white. Both
            // branches set a colour, so a recycled row never keeps the wrong one.
            if (position % 2 == 0) {
                ly_bg.setBackgroundColor(Color.parseColor("#FDF3EB"))
            } else {
                ly_bg.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            val result = data[position]
            //考试时间
            tv_time.text = result.time
            //课程名称
            tv_course_name.text = result.subject_name
            // The score is shown exactly as the text held in the bean.
            tv_grade.text = result.score
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemV: View =
            LayoutInflater.from(context).inflate(R.layout.item_test_result, parent, false)
        return ViewHolder(itemV)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
