/*
 * Shows one row per item with its label and a written answer, and lets the user edit each answer
 * in a dialog. On bind, an entry of stu_answer at the same position overrides the item's stored
 * answer. Each edit writes back to the item, rebuilds stu_answer from every item and passes a
 * fresh list to onAnswersChanged. The items therefore carry the current answers, and stu_answer
 * mirrors them after the first edit.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList
import com.welvozo.dnwx.view.dialog.PracticeEditDialog

class TestHandWritingAdapter(
    val context: Context?, val data: List<SubjectItemList>?,
    var stu_answer: List<String>?,
    val fragmentManager: FragmentManager,
): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Checked when the answer is tapped, so a change affects the next tap; the text shown by the
     * readOnly branch only refreshes on a rebind.
     */
    var readOnly: Boolean = false
    var textSize: Float = 16f
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * The default colour and background are read through the application instance, not the passed
     * Context; setEditStyle replaces both.
     */
    private var textColor: Int = ContextCompat.getColor(BaseApplication.getInstance(), R.color.colorThirdText)
    private var editBackground: Drawable? = ContextCompat.getDrawable(BaseApplication.getInstance(), R.drawable.shape_hand_writing_edit_bg)
    var onAnswersChanged: ((ArrayList<String>) -> Unit)? = null

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_practice_hand_writing, parent, false)
        )
        return v
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let { list ->
            val item = list[position]
            holder.itemView.apply {
                findViewById<AppCompatTextView>(R.id.tv_option).text = item.item_no
                findViewById<AppCompatTextView>(R.id.tv_option).textSize = textSize
                findViewById<AppCompatTextView>(R.id.edit_answer).textSize = textSize
                findViewById<AppCompatTextView>(R.id.edit_answer).setHintTextColor(textColor)
                findViewById<AppCompatTextView>(R.id.edit_answer).setTextColor(textColor)
                Glide.with(findViewById<AppCompatImageView>(R.id.edit_bg_img)).load(editBackground).into(findViewById<AppCompatImageView>(R.id.edit_bg_img))

                // For a non-empty list this is position < size: with two stored answers, positions
                // 0 and 1 take them and position 2 falls back to item.answer.
                if (!stu_answer.isNullOrEmpty() && position <= (stu_answer?.size?.minus(1) ?: 0)) {
                    findViewById<AppCompatTextView>(R.id.edit_answer).text = stu_answer?.get(position)
                    // Copies the stored answer into the item so collectAnswers and the readOnly
                    // branch see it.
                    item.answer = stu_answer?.get(position)
                } else {
                    findViewById<AppCompatTextView>(R.id.edit_answer).text = item.answer
                }
                // The listener is reattached on every bind, so it always captures the item now
                // bound to this row.
                findViewById<AppCompatTextView>(R.id.edit_answer).setOnClickListener {
                    if (!readOnly) {
                        PracticeEditDialog.create(fragmentManager, findViewById<AppCompatTextView>(R.id.edit_answer).text.toString()).setCallback { content ->
                            findViewById<AppCompatTextView>(R.id.edit_answer).text = content
                            item.answer = content
                            // Keeps stu_answer in step with the edit; otherwise the next bind
                            // would put the old stored answer back over item.answer.
                            stu_answer = collectAnswers()
                            onAnswersChanged?.invoke(collectAnswers())
                        }
                    }
                }

                if (readOnly) {
                    findViewById<AppCompatTextView>(R.id.edit_answer).text = item.answer
                }
            }
        }
    }

    fun setEditStyle(color: Int, background: android.graphics.drawable.Drawable?) {
        textColor = color
        editBackground = background
        notifyDataSetChanged()
    }

    /**
     * Gives one string per item in data order, with null answers as empty strings, so its length
     * equals the item count; it is empty when data is null.
     */
    private fun collectAnswers(): ArrayList<String> =
        ArrayList<String>().apply {
            data?.forEach { item -> add(item.answer.orEmpty()) }
        }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

}
