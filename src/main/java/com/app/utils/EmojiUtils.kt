/*
 * Copies the text into a SpannableStringBuilder, finds each bracketed code and looks it up in
 * EmojiResolver. It then lays an ImageSpan over the whole code. Codes with no image, or whose
 * drawable cannot be loaded, stay as plain text, and the caller's own CharSequence is never
 * changed.
 */
package com.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Shows the emoji codes in a text as their images, sized to the text of the view that shows it.
 * Spans already on the text stay.
 */
object EmojiUtils {

    /**
     * Matches "[", then one or more characters that are not brackets, then "]". So in "[a[b]" only
     * "[b]" matches, and an empty "[]" is skipped.
     */
    private val CODE = Regex("\\[[^\\[\\]]+]")

    fun addEmojis(context: Context?, textView: TextView, text: CharSequence?): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text ?: "")
        val ctx = context ?: textView.context
        // The image side is 1.3 times the text size in whole pixels: 42 px text gives 42 * 13 / 10
        // = 54 px.
        val size = textView.textSize.toInt() * 13 / 10
        for (match in CODE.findAll(builder)) {
            val resId = EmojiResolver.getInstance().getEmojiResId(match.value)
            if (resId == 0) continue
            val drawable: Drawable = ContextCompat.getDrawable(ctx, resId) ?: continue
            drawable.setBounds(0, 0, size, size)
            // The span covers the code's characters, end exclusive, so text typed at either edge
            // stays outside it. ALIGN_BOTTOM puts the image's bottom on the line's bottom.
            builder.setSpan(
                ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                match.range.first, match.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }

    fun addEmojisToBuilder(context: Context?, textView: TextView, text: CharSequence?) = addEmojis(context, textView, text)

    fun addEmojisToSpannable(context: Context?, textView: TextView, text: CharSequence?) = addEmojis(context, textView, text)

    fun displayFaceImage(context: Context?, textView: TextView, text: CharSequence?) = addEmojis(context, textView, text)
}
