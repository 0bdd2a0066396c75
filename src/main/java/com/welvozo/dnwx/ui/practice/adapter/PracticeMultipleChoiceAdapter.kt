/*
 * Renders each SubjectItemList as a tappable choice row whose HTML content is drawn by RichText,
 * and tracks selection in each bean's isSelect. After each tap, the item_no of every selected row
 * is reported to answerListener. Saved answers in stuAnswer are matched against item_no once per
 * row position, and historyApplied records which positions have already been processed. Text
 * colour and size apply to all rows, and their setters redraw the list.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ImagePreviewer
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList
import com.app.utils.HtmlUtils
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener

//单选或多选
class PracticeMultipleChoiceAdapter(val context: Context?,
                                    val data: List<SubjectItemList>?,
                                    private val stuAnswer: List<String>?

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    private var answerListener: ((ArrayList<String>) -> Unit)? = null
    /**
     * Holds the positions whose saved answer has already been applied; because Set.add returns
     * false on later binds, history cannot re-select a row the user has since deselected.
     */
    private val historyApplied = HashSet<Int>()
    private var textColor = ContextCompat.getColor(BaseApplication.context, R.color.colorPrimaryText)
    fun setTextColor(textColorNew:Int)
    {
        textColor = textColorNew
        notifyDataSetChanged()
    }
    private var textSize = 16F
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let {
            val bean = it[position]
            (holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).text =bean.item_no
            // Content containing <p, or containing both <span and <img, is converted from
            // paragraphs to spans and drawn with images stretched to fit and always clickable. Any
            // other content is reduced, either keeping images via cleanRichText or stripping every
            // tag, with images aligned to the start and clickable only if an <img was present.
            if(bean.content.contains("<p") || (bean.content.contains("<span") && bean.content.contains("<img"))) {
                RichText
                    .from(HtmlUtils.instance.convertParagraphToSpan(bean.content))
                    .singleLoad(false)
                    .showBorder(false)
                    .clickable(true)
                    .imageClick(TextImageClickListener(holder.itemView))
                    .autoFix(false)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .into(holder.itemView.findViewById(R.id.tv_content) as TextView)
            }else{
                RichText
                    .from( if(bean.content.contains("<img")) HtmlUtils.instance.cleanRichText(bean.content) else HtmlUtils.instance.removeAllTags(bean.content))
                    .singleLoad(false)
                    .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                    .showBorder(false)
                    .clickable(bean.content.contains("<img"))
                    .imageClick(TagImageClickListener(holder.itemView))
                    .autoFix(false)
                    .scaleType(ImageHolder.ScaleType.fit_start)
                    .into(holder.itemView.findViewById(R.id.tv_content) as TextView)

            }
            (holder.itemView.findViewById(R.id.tv_content) as TextView).setTextColor(textColor)
            (holder.itemView.findViewById(R.id.tv_content) as TextView).setTextSize(textSize)
            (holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).isSelected=false

            // Matches history by item_no, once per row. This only ever sets a selection; it never clears one.
            stuAnswer?.forEach {
                if(bean.item_no == it && historyApplied.add(position))
                    bean.isSelect = 1
            }
            if(bean.isSelect==1)
                (holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).isSelected=true
            // A tap toggles only this row; other rows keep their isSelect, so several rows can be
            // selected at once.
            holder.itemView.setOnClickListener {
                (holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).isSelected =  !(holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).isSelected
                bean.isSelect = if ((holder.itemView.findViewById(R.id.tv_option) as AppCompatTextView).isSelected ) 1 else 0
                // Reports every selected item_no in list order, not tap order: with A and C
                // selected the listener gets ["A", "C"], and it gets an empty list once nothing is
                // selected.
                answerListener?.invoke(buildSelectedAnswers())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_practice_single_choice, parent, false)
        return ViewHolder(itemView)
    }

    /**收集答案*/
    private fun buildSelectedAnswers(): ArrayList<String> {
        val stuAnswer = ArrayList<String>()
        data?.forEach {
            if(it.isSelect==1){
                stuAnswer.add(it.item_no)
            }
        }
        return stuAnswer
    }

    fun setTextSize(textSizeNew:Float)
    {
        textSize = textSizeNew
        notifyDataSetChanged()
    }

    fun getAnswerListener(): ((ArrayList<String>) -> Unit)? {
        return answerListener
    }

    fun setAnswerListener(answerListener: ((ArrayList<String>) -> Unit)?) {
        this.answerListener = answerListener
    }

    /**
     * Opens the image previewer at the tapped image's index among that content's images; this
     * listener serves the paragraph-style rendering.
     */
    private class TextImageClickListener(private val itemView: View) : OnImageClickListener {
        override fun imageClicked(urlList: List<String>, position: Int) {
            ImagePreviewer.preview(itemView.context, position, urlList)
        }
    }

    /**
     * Gives the same preview behaviour as TextImageClickListener, attached to the reduced
     * rendering path.
     */
    private class TagImageClickListener(private val itemView: View) : OnImageClickListener {
        override fun imageClicked(urlList: List<String>, position: Int) {
            ImagePreviewer.preview(itemView.context, position, urlList)
        }
    }
}
