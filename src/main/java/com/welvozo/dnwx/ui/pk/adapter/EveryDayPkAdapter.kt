/*
 * Lists the options of one daily PK question and allows one pick. The items list belongs to the
 * caller and is changed in place: a pick writes isSelect and answer on the tapped item, and
 * showAnswer sets isSelect 1 on every right option. Once a tap or setOvertime(true) sets locked,
 * nothing clears it, so a new question needs a new adapter.
 */
package com.welvozo.dnwx.ui.pk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList
import com.app.utils.HtmlUtils

/**
 * @Description: 每日PK选项。One pick per question: the picked option turns correct or wrong
 * (SubjectItemList.isSelect 1 or 2) and the right answer is shown; a timeout only shows the answer.
 */
class EveryDayPkAdapter(val context: Context?, val items: List<SubjectItemList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((SubjectItemList) -> Unit)? = null
    private var locked = false

    fun setOnItemClick(listener: (SubjectItemList) -> Unit) {
        onItemClick = listener
    }

    /**
     * setOvertime(false) does nothing, and after a pick a timeout is ignored because locked is
     * already true.
     */
    fun setOvertime(overtime: Boolean) {
        if (overtime && !locked) {
            locked = true
            showAnswer()
        }
    }

    private fun showAnswer() {
        // Every option with is_answer is marked, so a question with two right options shows both,
        // while a wrong pick keeps its 2.
        items.forEach { if (it.is_answer) it.isSelect = 1 }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_option).text = item.item_no
            findViewById<TextView>(R.id.tv_content).text = HtmlUtils.removeAllTags(item.content)
            // isSelect 0 plain, 1 correct, 2 wrong; the state drives the row's colours.
            isSelected = item.isSelect == 1
            isActivated = item.isSelect == 2
            setOnClickListener {
                if (locked) return@setOnClickListener
                locked = true
                // The pick is marked before showAnswer runs: a right pick gets the same 1 again,
                // and a wrong pick keeps 2 while the right option turns 1.
                item.isSelect = if (item.is_answer) 1 else 2
                // The picked option's item_no is stored on the item before the listener receives
                // it.
                item.answer = item.item_no
                showAnswer()
                onItemClick?.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pk_option, parent, false))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
