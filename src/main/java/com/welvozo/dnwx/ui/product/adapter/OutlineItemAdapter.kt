/*
 * Lists one course's directories, each row titled with its name and node count above a nested
 * RecyclerView of its nodes built by OutlineItemItemAdapter. The course's preview_type decides the
 * button state handed to each nested adapter. Node taps from it are passed up through onItemClick.
 * Tapping a row shows or hides its node list and swaps the switch icon to match.
 */
package com.welvozo.dnwx.ui.product.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NodeList
import com.welvozo.dnwx.bean.ProductOutlineBean
import kotlinx.android.synthetic.main.item_study_lb_course.view.*

class OutlineItemAdapter(val context: Context?, val data: ProductOutlineBean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Receives the tapped node; while it is null, taps go nowhere.
    var onItemClick: ((NodeList) -> Unit)? = null

    override fun getItemCount(): Int = data.directory_list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data.directory_list[position]

        // A directory named Basics with 3 nodes reads Basics（3节）.
        holder.itemView.tv_course_name.text = "${bean.directory_name}（${bean.node_list.size}节）"

        val items = holder.itemView.rl_item_lb_course

        items.layoutManager = LinearLayoutManager(holder.itemView.context)

        // The nested adapter also gets the whole course bean, not just this directory's nodes.
        val adapter = OutlineItemItemAdapter(holder.itemView.context  , bean.node_list , data)

        // preview_type 为 0 时首个目录为状态 0，其余为 1；否则统一为 2
        if (data.preview_type == 0)
        {
            // With preview_type 0 and three directories, positions 0, 1 and 2 get states 0, 1 and
            // 1.
            adapter.setButtonState(if (position == 0) 0 else 1)
        }else{
            adapter.setButtonState(2)
        }

        items.adapter = adapter

        adapter.setOnItemClick { nodeList ->
            onItemClick?.invoke(nodeList)
        }

        // Visibility alone records whether the node list is open; the icon is loaded from the
        // application context, not the row's.
        holder.itemView.setOnClickListener {
            if (items.visibility == View.VISIBLE) {
                holder.itemView.switch_img.setImageDrawable(
                    ContextCompat.getDrawable(
                        BaseApplication.context,
                        R.drawable.ic_study_hide
                    )
                )

                items.visibility = View.GONE


            } else {
                holder.itemView.switch_img.setImageDrawable(
                    ContextCompat.getDrawable(
                        BaseApplication.context,
                        R.drawable.ic_study_show
                    )
                )

                items.visibility = View.VISIBLE

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_study_lb_course, parent, false)

        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
