/*
 * Shows cart beans as rows with an image, name, price and checkbox, and keeps each bean's isSelect
 * flag and the selectedItems list in step as rows are ticked. Checkbox clicks, selectAll,
 * deselectAll and removeData all edit the same beans and list. After each checkbox click,
 * selectListener is told whether every row is now selected. Tapping the right side of a row opens
 * the product detail screen for that bean's pid.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.app.utils.ImageLoader

/**
 * Rows of cart beans. A row counts as selected when its bean's isSelect is 1, and selectedItems
 * holds those same bean instances.
 */
class CartAdapter(val context: Context?, val data: ArrayList<CartBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives true when the selected count equals the row count. For example, 3 of 3 ticked gives
     * true, and unticking one then gives 2 against 3, which is false.
     */
    var selectListener: ((Boolean) -> Unit)? = null


    val selectedItems = ArrayList<CartBean>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = data[position]
        holder.itemView.apply {
            ImageLoader.loadRoundedImage(
                context, data.img,
                findViewById<AppCompatImageView>(R.id.course_img), 8
            )
            findViewById<AppCompatTextView>(R.id.tv_course_name).text = data.name
            findViewById<AppCompatTextView>(R.id.tv_price).text = "￥${data.sprice}"
            findViewById<CheckBox>(R.id.checkBox).isChecked = data.isSelect == 1
            // A CheckBox toggles itself before its click listener runs, so isChecked inside the
            // listener is already the new state.
            findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
                if (findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    data.isSelect = 1
                    selectedItems.add(data)
                } else {
                    data.isSelect = 0
                    selectedItems.remove(data)
                }
                selectListener?.invoke(selectedItems.size == this@CartAdapter.data.size)
            }
            // Inside apply, this.context is the row view's own context rather than the adapter's
            // nullable one.
            findViewById<RelativeLayout>(R.id.right_ly).setOnClickListener {
                //进入详情界面
                ProductDetailActivity.launch(this.context, data.pid)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false)
        )
    }

    /**
     * Removes every selected bean from data and only then empties the selection; clearing first
     * would leave nothing to remove.
     */
    fun removeData() {
        selectedItems.forEach {
            this.data.remove(it)
        }
        notifyDataSetChanged()
        selectedItems.clear()
    }

    fun selectAll(selectAll: Boolean) {
        selectedItems.clear()
        if (selectAll) {
            data.forEach {
                it.isSelect = 1
                selectedItems.add(it)
            }
        } else {
            data.forEach {
                it.isSelect = 0
            }
            selectedItems.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Resets the flags and the selection without notifying, so rows already on screen keep their
     * ticks until the caller refreshes the list.
     */
    fun deselectAll() {
        data.forEach {
            it.isSelect = 0
        }
        selectedItems.clear()
    }

}
