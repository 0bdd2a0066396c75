/*
 * Shows one answer slot per SubjectItemList, and tapping a slot opens PracticeEditDialog to take a
 * written answer. Prior answers arrive in stuAnswer, indexed by row, and are copied into both the
 * view and bean.answer whenever a row binds. A dialog result updates the bean, rebuilds stuAnswer
 * from every bean and pushes that list to answerListener. Text size, text colour and the
 * background image apply to the whole adapter, and each setter redraws all rows.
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

//手写题
class PracticeHandWritingAdapter(val context: Context?,
                                 val data: List<SubjectItemList>?,
                                 var stuAnswer:List<String>?,
                                 val fragmentManager:FragmentManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    private var answerListener: ((ArrayList<String>) -> Unit)? = null

    fun getAnswerListener(): ((ArrayList<String>) -> Unit)? {
        return answerListener
    }

    fun setAnswerListener(answerListener: ((ArrayList<String>) -> Unit)?) {
        this.answerListener = answerListener
    }
    private var textColor = ContextCompat.getColor(BaseApplication.context, R.color.colorThirdText)
    private var background:Drawable?=null
    /**
     * While this is true, taps open no dialog and bind shows bean.answer; while it is false, taps
     * open the editor.
     */
    var editable = false
    /**设置文字颜色和背景图*/
    fun setColorAndBackground(color:Int,drawableId:Drawable?)
    {
        textColor = color
        background = drawableId
        notifyDataSetChanged()
    }
    /**
     * This block runs after the field initializers above it, so this drawable replaces the null
     * set in the background declaration; placed above that declaration, it would be overwritten
     * with null.
     */
    init {
        background = ContextCompat.getDrawable(
            BaseApplication.context,
            R.drawable.shape_hand_writing_edit_bg
        )
    }
    private var textSize = 16F
    fun setTextSize(textSizeNew:Float)
    {
        textSize = textSizeNew
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let {
            val bean = it[position]
            (holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).text =bean.item_no
            (holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).setTextSize(textSize)
            (holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView).setTextSize(textSize)
            (holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView).setHintTextColor(textColor)
            (holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView).setTextColor(textColor)
            // Glide loads whichever drawable is current, so a background passed to
            // setColorAndBackground reaches every row on the next bind.
            Glide.with(holder.itemView.findViewById(R.id.edit_bg_img) as AppCompatImageView)
                    .load(background)
                    .into((holder.itemView.findViewById(R.id.edit_bg_img) as AppCompatImageView))
            //历史答案
            stuAnswer?.let{
                // Only rows whose index falls inside stuAnswer are filled here: with three rows
                // and two saved answers, the third row's text is not set by this block.
                if(it.isNotEmpty() && position<=it.size-1) {
                    (holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView).text =it[position]
                    bean.answer = it[position]
                }
            }
            (holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView).setOnClickListener {
                if (!editable) {
                    val editText = holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView
                    PracticeEditDialog.create(fragmentManager, editText.text.toString())
                        .setCallback {
                            (holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView).text = it
                            bean.answer = it
                            // Refreshing stuAnswer matters because every bind re-applies it to the
                            // view and the bean; if it were left stale, scrolling the row back
                            // into view would restore the old answer over the new one.
                            stuAnswer = buildAnswerList()
                            // The second call gives the listener its own list, separate from the
                            // one kept in stuAnswer.
                            answerListener?.invoke(buildAnswerList())
                        }
                }
            }

            if(editable){
                (holder.itemView.findViewById(R.id.edit_answer) as AppCompatTextView).setText(bean.answer)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_practice_hand_writing, parent, false)
        return ViewHolder(itemView)
    }

    /**收集答案*/
    private fun buildAnswerList(): ArrayList<String> {
        val mStuAnswer = ArrayList<String>()
        data?.forEach {
            // Unanswered rows contribute an empty string, so indices line up with rows: rows
            // answered null, "x", null give ["", "x", ""].
            mStuAnswer.add(it.answer ?: "")
        }
        return mStuAnswer
    }

}
