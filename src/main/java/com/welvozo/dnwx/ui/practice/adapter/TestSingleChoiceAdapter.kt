/*
 * Renders the options of one single-choice question as a list and reveals the result once the
 * question counts as answered. Each row shows the option label and its content, rendered as rich
 * text. The default badge background and icon visibilities are saved in view tags when a row is
 * created, and every bind restores them before applying state, so recycled rows start clean. A
 * single `answered` flag is shared by all rows: it is set from `stu_answer` or from the first tap.
 * After that, further taps are ignored, the correct option turns green, and a selected wrong
 * option turns pink.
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
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ImagePreviewer
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList
import com.app.utils.HtmlUtils
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener

class TestSingleChoiceAdapter(
    val context: Context?,
    val data: List<SubjectItemList>?,
    var stu_answer: List<String>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the tapped option's `item_no`. It fires at most once per adapter, because the click
     * handler checks `answered` first.
     */
    var onOptionSelected: ((String) -> Unit)? = null

    /**
     * Adapter-wide rather than per row. Once true, it enables the correct-answer highlight on
     * every row and blocks all further taps. Nothing in this class resets it to false.
     */
    private var answered = false

    /**
     * Applied to each row's content after rendering. Correct and wrong rows override it later in
     * the bind.
     */
    private var textColor = ContextCompat.getColor(BaseApplication.getInstance(), R.color.colorPrimaryText)

    private var textSize = 16f


    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = data?.get(position)
        if (element != null) {
            holder.itemView.apply {
                // Resetting the badge text, selection, background and icons first matters because
                // recycled rows would otherwise keep green or pink styling from a previous option.
                // The tag casts depend on `onCreateViewHolder` having stored the values.
                findViewById<AppCompatTextView>(R.id.tv_option)
                    .text = element.item_no
                findViewById<AppCompatTextView>(R.id.tv_option).isSelected = false
                findViewById<AppCompatTextView>(R.id.tv_option).background =
                    findViewById<AppCompatTextView>(R.id.tv_option).tag as? Drawable
                findViewById<AppCompatImageView>(R.id.correct_view).visibility =
                    findViewById<AppCompatImageView>(R.id.correct_view).tag as Int
                findViewById<AppCompatImageView>(R.id.error_view).visibility =
                    findViewById<AppCompatImageView>(R.id.error_view).tag as Int

                // Content with paragraph tags, or with spans plus images, goes through
                // paragraph-to-span conversion and stretches its images. It is always clickable so
                // images open in the previewer.
                if (element.content.contains("<p") || (element.content.contains("<span") && element.content.contains("<img"))) {
                    RichText.from(HtmlUtils.convertParagraphToSpan(element.content))
                        .singleLoad(false)
                        .showBorder(false)
                        .clickable(true)
                        .imageClick(object : OnImageClickListener {
                            override fun imageClicked(urls: MutableList<String>, position: Int) {
                                ImagePreviewer.preview(context, position, urls)
                            }
                        })
                        .autoFix(false)
                        .scaleType(ImageHolder.ScaleType.fit_xy)
                        .into(findViewById<TextView>(R.id.tv_content))
                } else {
                    // Other content has its tags stripped, unless it contains images, in which
                    // case it is cleaned instead. It is only clickable when images are present.
                    RichText.from(
                        if (element.content.contains("<img")) HtmlUtils
                            .cleanRichText(element.content) else HtmlUtils
                            .removeAllTags(element.content)
                    )
                        .singleLoad(false)
                        .size(Int.MAX_VALUE, Int.MIN_VALUE)
                        .showBorder(false)
                        .clickable(element.content.contains("<img"))
                        .imageClick(object : OnImageClickListener {
                            override fun imageClicked(urls: MutableList<String>, position: Int) {
                                ImagePreviewer.preview(context, position, urls)
                            }
                        })
                        .autoFix(false)
                        .scaleType(ImageHolder.ScaleType.fit_start)
                        .into(findViewById<TextView>(R.id.tv_content))
                }
                findViewById<TextView>(R.id.tv_content).setTextColor(textColor)

                findViewById<TextView>(R.id.tv_content).setTextSize(textSize)

                // A stored answer that matches any option marks the whole question as answered,
                // even when this row is not the one chosen.
                if (data?.any { d -> stu_answer?.contains(d.item_no) == true } == true) answered = true
                stu_answer?.forEach {
                    if (element.item_no == it) {
                        findViewById<AppCompatTextView>(R.id.tv_option).isSelected = true
                        element.isSelect = 1
                        answered = true
                    }
                }

                // The correct option is revealed only after an answer exists. Its badge letter is
                // cleared and replaced by the green shape and check icon.
                if (element.is_answer && answered) {
                    findViewById<AppCompatImageView>(R.id.correct_view).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_option)
                        .setText("")
                    findViewById<AppCompatTextView>(R.id.tv_option)
                        .background = ContextCompat.getDrawable(BaseApplication.getInstance(), R.drawable.shape_green_round)
                    findViewById<TextView>(R.id.tv_content)
                        .setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.color_green))
                }

                // A selected correct option keeps the green styling from above. Only a selected
                // wrong option gets the pink badge, theme-coloured text and error icon.
                if (element.isSelect == 1) {
                    findViewById<AppCompatTextView>(R.id.tv_option).isSelected = true
                    if (!element.is_answer) {
                        findViewById<AppCompatTextView>(R.id.tv_option).setText("")
                        findViewById<TextView>(R.id.tv_content).setTextColor(
                            ContextCompat.getColor(
                                BaseApplication.getInstance(),
                                R.color.color_theme
                            )
                        )
                        findViewById<AppCompatTextView>(R.id.tv_option).setBackground(
                            ContextCompat.getDrawable(
                                BaseApplication.getInstance(),
                                R.drawable.shape_pink_round
                            )
                        )
                        findViewById<AppCompatImageView>(R.id.error_view).visibility = View.VISIBLE
                    }
                }

            }
            // Example: options A–D with B correct. Tapping C sets C's `isSelect`, sets `answered`,
            // reports "C" and rebinds every row. B then shows green with a check, and C shows pink
            // with the error icon.
            holder.itemView.setOnClickListener {
                if (!answered) {
                    element.isSelect = 1
                    answered = true
                    onOptionSelected?.invoke(element.item_no)
                    notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * The tags store the layout's default badge background and icon visibilities, which
     * `onBindViewHolder` restores on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_practice_single_choice, parent, false)
        view.findViewById<AppCompatTextView>(R.id.tv_option).tag =
            view.findViewById<AppCompatTextView>(R.id.tv_option).background
        view.findViewById<AppCompatImageView>(R.id.correct_view).tag =
            view.findViewById<AppCompatImageView>(R.id.correct_view).visibility
        view.findViewById<AppCompatImageView>(R.id.error_view).tag =
            view.findViewById<AppCompatImageView>(R.id.error_view).visibility
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Rebinds every row so the new colour reaches rows that are already visible.
     */
    fun setTextColor(color: Int) {
        textColor = color
        notifyDataSetChanged()
    }

    /**
     * Stored in the units `TextView.setTextSize(Float)` uses and applied to every row on the
     * rebind.
     */
    fun setTextSize(size: Float) {
        textSize = size
        notifyDataSetChanged()
    }

}
