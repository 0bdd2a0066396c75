/*
 * Restyles TabLayout titles as the selection changes: the selected tab's trimmed text becomes bold
 * at 18dp, and a tab that loses selection returns to normal weight at 16dp. Each change wraps the
 * title in a new SpannableString, so the look comes from spans rather than the tab's text
 * appearance. NewestFragment registers it on its tab bar.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import com.google.android.material.tabs.TabLayout

class TabStyleListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) return
        // Tabs with null text are skipped; toString drops earlier spans, so styles never stack
        // across repeated selections.
        tab.text?.toString()?.trim()?.let { titleText ->
            val titleLength = titleText.length

            val spannableStringBuilder = SpannableString(titleText)
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                titleLength,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(18, true),
                0,
                titleLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tab.text = spannableStringBuilder
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab == null) return
        tab.text?.toString()?.trim()?.let { titleText ->
            val titleLength = titleText.length

            val spannableStringBuilder = SpannableString(titleText)
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.NORMAL),
                0,
                titleLength,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(16, true),
                0,
                titleLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tab.text = spannableStringBuilder
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }
}
