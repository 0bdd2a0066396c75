/*
 * Renders course tabs: each row shows the course name, a state label driven by cours_state, and a
 * selected or unselected style chosen by comparing its position with selectedPosition. The
 * selection changes either from outside through setSelectedPosition or from a tap, which first
 * informs tabSelectedListener and then calls setSelectedPosition so every tab is redrawn.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudyCourseBean

class StudyTabAdapter(
    val context: Context?, val data: MutableList<StudyCourseBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the tapped position and whether that tab was already selected, so a caller can tell
     * a repeat tap from a switch.
     */
    public var tabSelectedListener: ((position: Int, selected: Boolean) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    private var selectedPosition: Int = 0

    /**
     * Stores the new index and rebinds every row, because both the old and the new tab must change
     * style; an index that matches no row leaves every tab unselected.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_tab).text = data[position].cours_name

            // State 1 hides the label, 2 shows the stop-broadcasting text and 3 the expired text;
            // any other value leaves the label as this recycled view last had it.
            when (data[position].cours_state) {
                1 -> {
                    findViewById<AppCompatTextView>(R.id.view_state).visibility = View.GONE
                }

                2 -> {
                    findViewById<AppCompatTextView>(R.id.view_state).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.view_state).text =
                        context?.resources?.getString(R.string.stop_broadcasting)
                }

                3 -> {
                    findViewById<AppCompatTextView>(R.id.view_state).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.view_state).text =
                        context?.resources?.getString(R.string.expire)
                }
            }

            // A selected tab shows the indicator, the primary text color and 17sp text, and any
            // other tab hides it and uses the third text color and 15sp, so both branches reset
            // all three properties for recycled views.
            if (position == selectedPosition) {
                findViewById<View>(R.id.indicator_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tab).setTextColor(
                    ContextCompat.getColor(
                        BaseApplication.context, R.color.colorPrimaryText
                    )
                )
                findViewById<TextView>(R.id.tv_tab).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
            } else {
                findViewById<View>(R.id.indicator_view).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tab).setTextColor(
                    ContextCompat.getColor(
                        BaseApplication.context, R.color.colorThirdText
                    )
                )
                findViewById<TextView>(R.id.tv_tab).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            }
        }

        holder.itemView.setOnClickListener {
            // The flag is computed before setSelectedPosition runs: tapping tab 2 while tab 0 is
            // selected passes (2, false), and tapping tab 2 again passes (2, true).
            tabSelectedListener?.invoke(position, selectedPosition == position)
            setSelectedPosition(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_study_tab, parent, false
            )
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
