/*
 * Lists product courses, each row showing a rounded cover, a type label, a name and a description
 * above a nested RecyclerView of the course's directories. Every bind builds a fresh
 * OutlineItemAdapter for the course. Node taps from it are passed up through onItemClick together
 * with the course bean. Tapping a row toggles the nested list and the audition button's selected
 * state.
 */
package com.welvozo.dnwx.ui.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NodeList
import com.welvozo.dnwx.bean.ProductOutlineBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_product_outline.view.*

class OutlineAdapter(val context: Context?, val data: List<ProductOutlineBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Set by the owner; while it is null, nested node taps are dropped.
    var onItemClick: ((ProductOutlineBean, NodeList) -> Unit)? = null

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]

        val context = holder.itemView.context

        ImageLoader.loadRoundedImage(context, bean.course_img, holder.itemView.course_img, 10)

        // Types 0, 1 and 2 map to the live, in-person and recorded labels; any other value, such
        // as 3 or -1, shows the free label.
        holder.itemView.tv_course_type.text = when (bean.course_type) {
            0 -> "直播"
            1 -> "面授"
            2 -> "录播"
            else -> "免费"
        }

        holder.itemView.tv_course_name.text = bean.course_name

        holder.itemView.tv_course_synopsis.text = bean.course_desc

        // A new adapter and layout manager replace whatever a recycled row held, so the nested
        // list always matches this position's bean.
        val adapter = OutlineItemAdapter(holder.itemView.context , bean)
        holder.itemView.item_outline_rl.layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.itemView.item_outline_rl.adapter = adapter
        adapter.onItemClick = { nodeList ->
            onItemClick?.invoke(bean , nodeList)
        }

        // The expanded state lives only in the row's views, so a recycled row keeps the visibility
        // its previous bean left.
        holder.itemView.setOnClickListener {
            if (holder.itemView.item_outline_rl.visibility == View.VISIBLE) {
                holder.itemView.item_outline_rl.visibility = View.GONE

                holder.itemView.btn_audition.isSelected = false
            } else {
                holder.itemView.item_outline_rl.visibility = View.VISIBLE

                holder.itemView.btn_audition.isSelected = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_outline, parent, false)

        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
