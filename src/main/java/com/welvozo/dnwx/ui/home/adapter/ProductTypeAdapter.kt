package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductTypeBean

/**
 * Renders each product type as a titled card with two nested lists: a horizontal tab strip built
 * from children and a vertical list of its products. Each bind creates fresh layout managers and
 * inner adapters for the reused views. A "more" button opens the full category screen through
 * SendMoreClickListener.
 */
class ProductTypeAdapter(val context: Context?, val data: List<ProductTypeBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: ProductTypeBean = data[position]
        val itemView = holder.itemView
        itemView.findViewById<AppCompatTextView>(R.id.tv_product_name).text = bean.name
        // A new manager is needed on each bind, because a LayoutManager cannot serve two
        // RecyclerViews and this one replaces any previous one.
        val layoutManager = LinearLayoutManager(itemView.context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        itemView.findViewById<RecyclerView>(R.id.rl_course_classify_tab).layoutManager =
            layoutManager
        itemView.findViewById<RecyclerView>(R.id.rl_course_classify_tab).adapter =
            CourseClassifyTabAdapter(itemView.context, bean.children, bean)

        // The products list scrolls vertically, which is the default orientation.
        itemView.findViewById<RecyclerView>(R.id.rl_course_classify).layoutManager =
            LinearLayoutManager(itemView.context)
        // The product adapter is replaced only when products is non-null. Otherwise the inner list
        // is cleared of the adapter it last had.
        if (bean.products != null)
            itemView.findViewById<RecyclerView>(R.id.rl_course_classify).adapter =
                CourseClassifyItemAdapter(
                    itemView.context,
                    bean.products ?: ArrayList()
                )
        else
            itemView.findViewById<RecyclerView>(R.id.rl_course_classify).adapter = null
        // Bound to this row's bean so that a recycled row opens the right product type.
        itemView.findViewById<AppCompatTextView>(R.id.btn_send_more)
            .setOnClickListener(SendMoreClickListener(itemView, bean))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_classify, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
