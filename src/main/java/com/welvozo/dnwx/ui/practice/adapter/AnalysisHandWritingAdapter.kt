/*
 * Shows one row per entry in data, with the item_no label and a read-only answer field filled from
 * stu_answer at the same position. Each row's background image is a drawable loaded through Glide.
 * Nothing is bound when data is null. When stu_answer is non-empty, it is indexed by the same
 * position as data, so its entries line up with the rows one to one.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList

class AnalysisHandWritingAdapter(val context: Context?, val data: List<SubjectItemList>?,
                                val stu_answer:List<String>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null data list counts as zero rows, so onBindViewHolder is never called for it.
     */
    override fun getItemCount() = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_practice_hand_writing, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let {
            val item = it[position]
            val itemView = holder.itemView
            Glide.with(itemView.findViewById<AppCompatImageView>(R.id.edit_bg_img)).load(ContextCompat.getDrawable(BaseApplication.context,
                R.drawable.shape_hand_writing_edit_bg)).into(itemView.findViewById<AppCompatImageView>(R.id.edit_bg_img))
            itemView.findViewById<TextView>(R.id.tv_option).text = item.item_no

            // A null or empty answer list writes a single space instead of skipping the field, so
            // a recycled row does not keep the answer text of the row it showed before.
            if (!stu_answer.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.edit_answer).text = stu_answer[position]
            }else{
                itemView.findViewById<TextView>(R.id.edit_answer).text = " "
            }
            // With focus turned off, the field only displays the stored answer and cannot be
            // edited.
            itemView.findViewById<TextView>(R.id.edit_answer).isFocusable = false

        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
