/*
 * Shows one row per online-ask course with its name and a message marker. The marker is hidden
 * when state is 1. Tapping a row passes its product_id and position to onItemClick.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OnLineAskBean

class OnLineAskAdapter(val context: Context?, val bean: List<OnLineAskBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the product_id and the adapter position that the row had when it was bound.
     */
    var onItemClick: ((String, Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return bean.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: OnLineAskBean = bean[position]
        val itemView = holder.itemView
        itemView.findViewById<AppCompatTextView>(R.id.tv_course).text = item.name
        // Only state 1 hides the marker; any other value, such as 0 or 2, shows it.
        itemView.findViewById<AppCompatTextView>(R.id.msg_sum).visibility =
            if (item.state == 1) View.GONE else View.VISIBLE
        // Set again on each bind so that a recycled row reports its current item.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClick?.invoke(item.product_id, position)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
