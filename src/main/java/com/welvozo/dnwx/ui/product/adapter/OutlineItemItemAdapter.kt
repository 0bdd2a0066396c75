/*
 * Shows the nodes of one product outline as a timeline list. The outline's course_type is returned
 * as the view type of every row, so onCreateViewHolder picks one layout for the whole list: 0 and
 * 1 get the layout with a time line (ViewHolder2), and any other value gets the plain layout
 * (ViewHolder). onBindViewHolder sets the connector segments from the row's place in the list,
 * fills in the node name, and styles the action button from buttonState. Tapping a row passes its
 * NodeList to the onItemClick callback.
 */
package com.welvozo.dnwx.ui.product.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NodeList
import com.welvozo.dnwx.bean.ProductOutlineBean
import com.app.utils.TimeUtils

class OutlineItemItemAdapter(
    val context: Context?,
    val data: List<NodeList>,
    private val outlineBean: ProductOutlineBean,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Decides how the action button looks when a row is bound. With 0, the row at position 0 gets
     * the label and selector background and every other row gets the lock drawable. With 1, every
     * row is locked, and with 2, every row gets the label. Any other value leaves the button
     * untouched, so a recycled row keeps its previous look.
     */
    private var buttonState = 0

    fun getButtonState(): Int {
        return buttonState
    }

    /**
     * Only stores the value. Rows already on screen keep their old button until they are bound
     * again, so the caller has to notify the adapter after changing this.
     */
    fun setButtonState(buttonState: Int) {
        this.buttonState = buttonState
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same value, so all rows share the single layout chosen in
        // onCreateViewHolder.
        return outlineBean.course_type
    }

    private var onItemClick: ((NodeList) -> Unit)? = null

    fun setOnItemClick(onItemClick: ((NodeList) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    fun getOnItemClick(): ((NodeList) -> Unit)? {
        return onItemClick
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The click listener below captures this, so a tap reports the node the row was bound
        // with.
        val model = data[position]
        if (holder is ViewHolder) {
            model.let {
                val itemView = holder.itemView
                // view1 is hidden only on the first row and view3 only on the last row. With three
                // items, the first row shows view2 and view3, the middle row shows all three, and
                // the last row shows view1 and view2. A single row counts as both first and last,
                // so only view2 shows. Every branch sets all three views because a recycled row
                // still carries its old visibility. INVISIBLE keeps the space of a hidden view, so
                // rows stay aligned.
                if (data.size == 1) {
                    itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
                    itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE
                } else {
                    if (position == 0) {
                        itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
                        itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
                    }else{
                        if (position == data.size - 1) {
                            itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE

                        } else {
                            itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
                        }
                    }

                }


                itemView.findViewById<AppCompatTextView>(R.id.tv_chapter).text = model.node_name
                // Text and background are set together in each case because a recycled row may
                // still have the other style.
                when (buttonState) {
                    0 -> {
                        if (position == 0) {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).text =
                                "立即试听"
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.drawable.selector_study_zb_btn
                                )
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = ""
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                                ContextCompat.getDrawable(itemView.context, R.drawable.ic_node_lock)
                        }
                    }
                    1 -> {
                        itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = ""
                        itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                            ContextCompat.getDrawable(
                                itemView.context, R.drawable.ic_node_lock
                            )
                    }
                    2 -> {
                        itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = "立即试听"
                        itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                            ContextCompat.getDrawable(
                                itemView.context, R.drawable.selector_study_zb_btn
                            )
                    }
                }
            }

        } else if (holder is ViewHolder2) {

            model.let {
                val itemView = holder.itemView
                if (data.size == 1) {
                    itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
                    itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE
                } else {
                    if (position == 0) {
                        itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
                        itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
                    }else{
                        if (position == data.size - 1) {
                            itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE

                        } else {
                            itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
                        }
                    }

                }

                itemView.findViewById<AppCompatTextView>(R.id.tv_chapter).text = model.node_name
                // The start time is shown in full, but endTime loses its first 11 characters: a
                // 16-character endTime keeps only its last 5. endTime must be at least 11
                // characters long, or substring throws.
                itemView.findViewById<AppCompatTextView>(R.id.tv_chapter_time).text =
                    "时间：" + model.startTime + "~" + model.endTime.substring(
                        11,
                        model.endTime.length
                    )
                // Only course_type 0 follows buttonState. Course_type 1 always shows the lock
                // drawable, whatever buttonState is.
                if (outlineBean.course_type == 0) {
                    when (buttonState) {
                        0 -> {
                            if (position == 0) {
                                itemView.findViewById<AppCompatTextView>(R.id.btn_define).text =
                                    "立即试听"
                                itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                                    ContextCompat.getDrawable(
                                        itemView.context,
                                        R.drawable.selector_study_zb_btn
                                    )
                            } else {
                                itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = ""
                                itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                                    ContextCompat.getDrawable(
                                        itemView.context,
                                        R.drawable.ic_node_lock
                                    )
                            }
                        }
                        1 -> {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = ""
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                                ContextCompat.getDrawable(itemView.context, R.drawable.ic_node_lock)
                        }
                        2 -> {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = "立即试听"
                            itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                                ContextCompat.getDrawable(
                                    itemView.context, R.drawable.selector_study_zb_btn
                                )
                        }
                    }
                } else if (outlineBean.course_type == 1) {
                    // The button is made visible here. The course_type 0 branch never changes its
                    // visibility.
                    itemView.findViewById<AppCompatTextView>(R.id.btn_define).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = ""
                    itemView.findViewById<AppCompatTextView>(R.id.btn_define).background =
                        ContextCompat.getDrawable(
                            itemView.context, R.drawable.ic_node_lock
                        )
                }
                TimeUtils.parseTime(model.startTime)
            }

        }
        // The callback is read through the getter at tap time, so a callback set after binding
        // still takes effect. If none is set, the tap does nothing.
        holder.itemView.setOnClickListener {
            getOnItemClick()?.invoke(model)
        }
    }

    /**
     * viewType is always the outline's course_type (see getItemViewType). Passing attachToRoot
     * false gives the inflated view the parent's layout params without adding it, because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0, 1 -> {
                return ViewHolder2(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_product_outline_face_item, parent, false)
                )
            }

            else -> {
                return ViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_product_outline_item, parent, false)
                )
            }
        }
    }


    /**
     * Both holders only mark which layout was inflated. Bind looks up every child with
     * findViewById on each call.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)
}
