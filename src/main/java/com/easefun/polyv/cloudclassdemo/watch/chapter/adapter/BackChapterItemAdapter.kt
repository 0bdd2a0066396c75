/*
 * Turns a chapter's ChapterList lessons into item_play_back_chapter_item rows for the nested list
 * that BackChapterAdapter creates. The row count follows the data list size, and binding reads the
 * entry at each position.
 */
package com.easefun.polyv.cloudclassdemo.watch.chapter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.ChapterList

class BackChapterItemAdapter(val context: Context?, val data:MutableList<ChapterList>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = data[position]
        holder.itemView.apply {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_play_back_chapter_item, parent, false)
        return ViewHolder(inflate)
    }
    /**
     * The holder adds no fields, so rows reach their views through itemView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
