/*
 * Gives a RecyclerView a fixed six rows of the item_zb_course layout, independent of any data.
 * Binding sets no views, so each row shows the layout's own content.
 */
package com.easefun.polyv.cloudclassdemo.watch.chapter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.easefun.polyv.cloudclassdemo.R

class ChapterAdapter(val context: Context?):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return 6
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout is inflated with the context passed to the adapter, and is not attached to
        // the parent.
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_zb_course, parent, false)
        return ViewHolder(inflate)
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
