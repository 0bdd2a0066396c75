/*
 * Lists products as a single-choice list: each row shows the product name, and only the row at
 * selectedPosition uses the theme color while the rest use the third text color. Tapping a row
 * reports its item to itemClickListener and then moves the highlight there by rebinding every row.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudyProductBean

class StudyPopAdapter(
    val context: Context?, val data: MutableList<StudyProductBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted row; it starts at 0, so the first product shows as chosen before
     * any tap.
     */
    var selectedPosition = 0
    var itemClickListener: ((bean: StudyProductBean) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        holder.itemView.run {
            findViewById<AppCompatTextView>(R.id.tv_product_name).text = item.product_Name
            findViewById<AppCompatTextView>(R.id.tv_product_name).setTextColor(
                ContextCompat.getColor(
                    context, if (selectedPosition == position) R.color.color_theme
                    else R.color.colorThirdText
                )
            )
        }

        // The listener runs before selectedPosition changes, so inside it the field still holds
        // the previous choice; notifyDataSetChanged then rebinds all rows so the old highlight is
        // cleared as well.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_pop_course, parent, false)
        )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
