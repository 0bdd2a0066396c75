package com.welvozo.dnwx.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that folds long text to foldLine lines and appends a clickable label that toggles
 * between collapsed and expanded.
 */
class FolderTextView : AppCompatTextView {


    /**
     * Listener invoked on a fold span click with the current expanded state
     */
    var mFolderSpanClickListener: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    constructor(
            context: Context,
            attrs: AttributeSet,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Attributes that define the behavior of this view
     */

    //Fold at what line
    private var foldLine = 0
    //Original text after setText operation
    private var originalText: CharSequence? = null
    //Does textview have an updated text
    private var textApplied = false
    //Is textview on update state right know
    private var updating = false
    //Is textview expanded or closed
    private var expanded = false

    private var lineSpacingAdd = 0f
    private var lineSpacingMult = 1f

    /**
     * Reference to object that holds info about fold click
     */
    private val foldSpan = FoldSpan(this)

    /**
     * Ellipsized text before fold
     */
    private var ellipsize = "..."

    // Text shown in expanded state to fold the text back
    private var foldText = "收缩"
    // Text shown in collapsed state to unfold the text
    private var unfoldText = "查看更多>>"

    // Color of fold/unfold text
    private var foldColor: Int = 0

    //Set if text is clickable
    private var isClick = true

    /**
     * Measures against the content width, which is only known after layout. This is why the text
     * is rebuilt in onDraw and not in setText.
     */
    private fun makeTextLayout(text: String): Layout {

        return StaticLayout(
                text,
                paint,
                width - paddingLeft - paddingRight,
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMult,
                lineSpacingAdd,
                false
        )
    }

    private fun resetText() {
        val workingText = originalText
        val newText =
                if (expanded) buildExpandedText(workingText) else buildCollapsedText(workingText)
        setUpdateText(newText)
        // ClickableSpan clicks only reach FoldSpan with LinkMovementMethod set.
        movementMethod = LinkMovementMethod.getInstance() // Make clickable
    }

    private fun setUpdateText(text: CharSequence) {
        // Marks the next setText as internal, so the override keeps originalText instead of
        // replacing it with the folded version.
        updating = true
        setText(text)
    }

    /**
     * Allow Change the Text
     */
    override fun onDraw(canvas: Canvas) { // After setText() invoked it makes call of this
        // textApplied limits the rebuild to once per setText or toggle rather than once per frame.
        if (!textApplied) resetText()
        super.onDraw(canvas)
        textApplied = true
        updating = false
    }

    fun setEllipsize(ellipsize: String) {
        this.ellipsize = ellipsize
    }

    fun setFoldColor(foldColor: Int) {
        this.foldColor = foldColor
    }

    fun setFoldLine(foldLine: Int) {
        this.foldLine = foldLine
    }

    fun setFoldText(foldText: String) {
        this.foldText = foldText
    }

    fun setIsClick(isClick: Boolean) {
        this.isClick = isClick
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        lineSpacingAdd = add
        lineSpacingMult = mult
        super.setLineSpacing(add, mult)
    }

    /**
     * Sets or updates text
     */
    override fun setText(text: CharSequence, type: BufferType) {
        // An external setText replaces originalText and schedules a rebuild. An internal one only
        // changes what is shown, unless there is no original text yet.
        if (TextUtils.isEmpty(originalText) || !updating) {
            textApplied = false
            originalText = text
        }
        super.setText(text, type)
    }

    fun setUnfoldText(unfoldText: String) {
        this.unfoldText = unfoldText
    }

    private fun buildExpandedText(workingText: CharSequence?): SpannableStringBuilder {
        val foldedText = workingText.toString() + foldText
        val workingLayout = makeTextLayout(foldedText)

        // Text that fits within foldLine lines, label included, is shown as-is with no label.
        if (workingLayout.lineCount <= foldLine)
            return SpannableStringBuilder(workingText)

        // The span covers exactly the trailing label. For example, 20 chars plus "收缩" gives
        // 20..22.
        val spanStart = foldedText.length - foldText.length
        val spanEnd = foldedText.length

        val builder = SpannableStringBuilder()
        builder.append(workingText)

        val trimmedFoldedText = SpannableString(foldedText)
        trimmedFoldedText.setSpan(foldSpan, spanStart, spanEnd, Spanned.SPAN_POINT_MARK)
        builder.append(trimmedFoldedText, spanStart, spanEnd)

        return builder
    }

    private fun buildCollapsedText(workingText: CharSequence?): SpannableStringBuilder {
        val trimmedText = workingText.toString() + unfoldText
        val workingLayout = makeTextLayout(trimmedText)
        if (workingLayout.lineCount <= foldLine)
            return SpannableStringBuilder(workingText)

        val trimmedFoldedText = trimToFit(workingText)
        // trimToFit always ends with ellipsize + unfoldText, so the last unfoldText.length chars
        // are the label.
        val spanStart = trimmedFoldedText.length - unfoldText.length
        val spanEnd = trimmedFoldedText.length

        trimmedFoldedText.setSpan(foldSpan, spanStart, spanEnd, Spanned.SPAN_POINT_MARK)
        return trimmedFoldedText
    }

    /**
     * Removes characters from the end of the text until the text plus ellipsis and unfold text fit in foldLine lines
     */
    private fun trimToFit(workingText: CharSequence?): SpannableStringBuilder {
        var spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(workingText)

        spannableStringBuilder.append(SpannableString(ellipsize + unfoldText))
        val trimmedText = spannableStringBuilder.toString()
        val trimmedLayout = makeTextLayout(trimmedText)
        val linesCount = trimmedLayout.lineCount

        if (linesCount > foldLine && !workingText.isNullOrEmpty()) {
            // Lines are 0-based, so this is the offset past the first line beyond the fold. The
            // text is cut one char before it and retried until text, ellipsis and label fit in
            // foldLine lines, or no text is left. Each pass removes at least one char.
            val lastCharShown: Int = trimmedLayout.getLineEnd(foldLine)
            var endIndex = if (workingText!!.length < lastCharShown) workingText.length else lastCharShown
            endIndex -= 1
            spannableStringBuilder = trimToFit(workingText.subSequence(0, endIndex))
        }

        return spannableStringBuilder
    }

    /**
     * Builds clickable span that will intercept click if text fold/unfold
     */
    class FoldSpan internal constructor(private val folderTextView: FolderTextView) :
            ClickableSpan() {

        override fun onClick(widget: View) {
            // The listener receives the state from before the toggle.
            this.folderTextView.mFolderSpanClickListener?.let { it(this.folderTextView.expanded) }

            // With isClick false, the listener is still notified but the text never toggles.
            if (this.folderTextView.isClick) {
                folderTextView.expanded = !this.folderTextView.expanded
                folderTextView.textApplied = false
                this.folderTextView.invalidate()
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // A foldColor of 0 means unset, so the link color is used instead.
            if (this.folderTextView.foldColor != 0) {
                ds.color = folderTextView.foldColor
            } else {
                ds.color = ds.linkColor
            }
        }
    }
}
