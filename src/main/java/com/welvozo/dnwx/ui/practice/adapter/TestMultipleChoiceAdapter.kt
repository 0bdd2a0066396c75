/*
 * Shows one row per option with its label and HTML content, and tracks which options are selected
 * for a multiple-choice answer. Selection lives in each item's isSelect flag: binding marks items
 * whose item_no appears in stu_answer, and each tap toggles the flag, rebuilds stu_answer from all
 * selected items and hands it to onAnswersChanged. In readOnly mode taps are ignored, and binding
 * paints the correct option green with a tick icon and any wrongly selected option pink with an
 * error icon. Because rows are recycled, every bind first resets the icons and the label
 * background before applying these marks.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ImagePreviewer
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList
import com.app.utils.HtmlUtils
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener

class TestMultipleChoiceAdapter(
    val context: Context?, val data: List<SubjectItemList>?,
    var stu_answer: List<String>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read during bind for the correct and wrong styling and inside the click listener; restyling
     * rows after a change needs a rebind.
     */
    var readOnly: Boolean = false
    var textSize: Float = 16f
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var textColor: Int = ContextCompat.getColor(BaseApplication.getInstance(), R.color.colorPrimaryText)
    var onAnswersChanged: ((ArrayList<String>) -> Unit)? = null


    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
    /**
     * Rebinds every row; the readOnly colours for correct and wrong options still replace this
     * colour.
     */
    fun setContentTextColor(color: Int) {
        textColor = color
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v = ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_practice_single_choice, parent, false)
        )
        // Keeps the label's layout background in its tag so each bind can restore it after a
        // recycled row was painted green or pink.
        v.itemView.findViewById<AppCompatTextView>(R.id.tv_option).tag = v.itemView.findViewById<AppCompatTextView>(R.id.tv_option).background
        return v
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        data?.let { list ->
            val item = list[position]
            holder.itemView.apply {
                findViewById<AppCompatTextView>(R.id.tv_option).text = item.item_no

                val html = item.content
                // Content with paragraphs, or with spans and images together, goes through formatRichText
                if (!html.contains("<p") && (!html.contains("<span") || !html.contains("<img"))) {
                    // In the plain path, cleanRichText is used when images are present while
                    // text-only content has every tag stripped; for example "<span>A</span>"
                    // becomes plain text, and a lone "<img ...>" still renders.
                    val cleanHtml = if (html.contains("<img")) {
                        HtmlUtils.cleanRichText(html)
                    } else {
                        HtmlUtils.removeAllTags(html)
                    }

                    // Images are tappable only when the content has an image tag; a tap opens the
                    // previewer at the tapped index.
                    RichText.from(cleanHtml)
                        .singleLoad(false)
                        .size(Int.MAX_VALUE, Int.MIN_VALUE)
                        .showBorder(false)
                        .clickable(html.contains("<img"))
                        .imageClick(InlineImagePreviewListener(this))
                        .autoFix(false)
                        .scaleType(ImageHolder.ScaleType.fit_start)
                        .into(findViewById<TextView>(R.id.tv_content))
                } else {
                    // The formatted path is always clickable and fits images with fit_xy instead
                    // of fit_start.
                    RichText.from(HtmlUtils.formatRichText(html))
                        .singleLoad(false)
                        .showBorder(false)
                        .clickable(true)
                        .imageClick(TextImagePreviewListener(this))
                        .autoFix(false)
                        .scaleType(ImageHolder.ScaleType.fit_xy)
                        .into(findViewById<TextView>(R.id.tv_content))
                }
                
                // Set after loading the content; the readOnly styling below may replace this
                // colour.
                findViewById<TextView>(R.id.tv_content).setTextColor(textColor)
                findViewById<TextView>(R.id.tv_content).textSize = textSize

                // This only ever sets isSelect to 1 and never clears it; with stu_answer
                // ["A","C"], the item numbered "C" is marked selected while "B" keeps its current
                // flag.
                stu_answer?.let {
                    it.forEach {answer:String ->
                        if (item.item_no==answer)  {
                            item.isSelect = 1
                        }
                    }
                }
                // Reset on every bind, since a recycled row may still show icons or a coloured
                // background left from another option.
                findViewById<AppCompatImageView>(R.id.correct_view).isVisible = false
                findViewById<AppCompatImageView>(R.id.error_view).isVisible = false
                findViewById<AppCompatTextView>(R.id.tv_option).background = findViewById<AppCompatTextView>(R.id.tv_option).tag as? Drawable
                if (item.is_answer && readOnly){
                    findViewById<AppCompatImageView>(R.id.correct_view).isVisible = true
                    // The label is cleared so the coloured circle and icon stand in for the
                    // letter; the label text is set again at the top of the next bind.
                    findViewById<AppCompatTextView>(R.id.tv_option).text = ""
                    findViewById<AppCompatTextView>(R.id.tv_option).background = ContextCompat.getDrawable(BaseApplication.getInstance(),R.drawable.shape_green_round)
                    findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(),R.color.color_green))
                }
                // The label's selected state mirrors isSelect on each bind, and the click listener
                // toggles from that view state.
                if (item.isSelect == 1){
                    findViewById<AppCompatTextView>(R.id.tv_option).isSelected = true
                    // A selected wrong option is flagged only in readOnly mode; a selected correct
                    // option keeps the green style set above.
                    if (!item.is_answer && readOnly){
                        findViewById<AppCompatTextView>(R.id.tv_option).text = ""
                        findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(),R.color.color_theme))
                        findViewById<AppCompatTextView>(R.id.tv_option).background = ContextCompat.getDrawable(BaseApplication.getInstance(),R.drawable.shape_pink_round)
                        findViewById<AppCompatImageView>(R.id.error_view).isVisible = true
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.tv_option).isSelected = false
                }

            }
            // Toggles from the label's current selected state, so the flag and the view stay in
            // agreement without a rebind.
            holder.itemView.setOnClickListener {
                if (!readOnly){
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).isSelected = !holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).isSelected
                    item.isSelect = if(holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).isSelected) 1 else 0
                    // Replacing stu_answer lets later binds reproduce the same selection; a
                    // deselected option stays unselected because collectAnswers no longer lists
                    // it.
                    stu_answer = collectAnswers()
                    onAnswersChanged?.invoke(collectAnswers())
                }
            }
        }
    }

    /**
     * Used by the plain-content path; opens the image previewer at the tapped index over the URL
     * list, using the row view's context.
     */
    private class InlineImagePreviewListener(private val view: View) : OnImageClickListener {
        override fun imageClicked(imageUrls: MutableList<String>, position: Int) {
            ImagePreviewer.preview(view.context, position, imageUrls)
        }
    }

    /**
     * Used by the formatted path, with the same preview behaviour as the plain-content listener.
     */
    private class TextImagePreviewListener(private val view: View) : OnImageClickListener {
        override fun imageClicked(imageUrls: MutableList<String>, position: Int) {
            ImagePreviewer.preview(view.context, position, imageUrls)
        }
    }

    /**
     * Lists the item_no of every selected item in data order; with options A to D and B and D
     * selected it gives ["B","D"], and it is empty when nothing is selected or data is null.
     */
    private fun collectAnswers(): ArrayList<String> =
        ArrayList<String>().apply {
            data?.forEach { item -> if (item.isSelect == 1){
                add(item.item_no)
            } }
        }
    /**
     * Holds no view references; each bind looks its views up with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
