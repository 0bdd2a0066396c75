/*
 * Inflates the time-row layout for a fixed count of rows and binds nothing into them, so each row
 * shows only what the layout itself holds.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R

class TestResultQueryAdapter(
    val context: Context?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemV: View =
            LayoutInflater.from(context).inflate(R.layout.item_test_result_time, parent, false)
        return ViewHolder(itemV)
    }

    override fun getItemCount(): Int {
        // The count does not depend on any data, so there are always six rows.
        return 6
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
