/*
 * Shows a fixed list of guide beans as question-and-answer rows in a RecyclerView. The row count
 * follows the list size, rows are inflated through the context passed in, and binding fills each
 * row by position.
 */
package com.welvozo.dnwx.ui.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.product.fragment.ProductGuideFragment
import kotlinx.android.synthetic.main.item_product_guide.view.*

class GuideAdapter(val context: Context?, val data: List<ProductGuideFragment.GuideBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = data.size

    // Each row shows the ask and answer of the bean at the same index in data.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]

        holder.itemView.tv_ask.text = bean.ask

        holder.itemView.tv_answer.text = bean.answer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent supplies layout parameters, but attachToRoot is false because RecyclerView
        // attaches rows itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_guide, parent, false)

        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
