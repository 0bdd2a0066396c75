/*
 * Shows article categories as a row of tabs and keeps one index, selectedPosition, as the
 * highlighted tab, starting at the first. Full binds color the selected tab white and mark it
 * selected, and every other tab gets colorThirdText. A tap reports the index to
 * tabSelectedListener, moves selectedPosition and rebinds all rows; setSelectedPosition makes the
 * same move from outside but rebinds just the old and new rows.
 */
package com.welvozo.dnwx.ui.information.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InformationTabBean
import kotlinx.android.synthetic.main.item_information_tab.view.*

/**
 * 信息分类标签适配器
 */
class InformationTabAdapter(val context: Context?, val data: MutableList<InformationTabBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var tabSelectedListener: ((position: Int) -> Unit)? = null
    private var selectedPosition = 0
    // Both the previously selected row and the new position are rebound here.
    fun setSelectedPosition(selectedPosition: Int) {
        // For example, moving from 0 to 2 rebinds row 0 without the highlight and row 2 with it;
        // passing the current index notifies one row twice.
        val oldPosition = this.selectedPosition
        this.selectedPosition = selectedPosition
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    val tabPayload = 101
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Payloads that are not Int, or not tabPayload, change nothing; this branch highlights
            // only the bound row and leaves other rows as they were.
            if(payloads[0] is Int){
                when(payloads[0]){
                    tabPayload->{
                        holder.itemView.run {
                            tv_tab.setTextColor(ContextCompat.getColor(BaseApplication.context,R.color.color_white))
                            tv_tab.isSelected=true
                        }
                        selectedPosition=position
                    }

                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_information_tab, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val informationTabBean = data[position]

        holder.itemView.run {
            tv_tab.text = informationTabBean.article_category_name

            if (position == selectedPosition) {
                tv_tab.isSelected = true
                tv_tab.setTextColor(ContextCompat.getColor(BaseApplication.context, R.color.color_white))
            } else {
                tv_tab.isSelected = false
                tv_tab.setTextColor(ContextCompat.getColor(BaseApplication.context, R.color.colorThirdText))
            }
        }

        holder.itemView.setOnClickListener {
            // The listener runs before selectedPosition changes, and gets the position from this
            // row's last bind.
            tabSelectedListener?.invoke(position)
            selectedPosition = position
            notifyDataSetChanged()
        }
    }
}
