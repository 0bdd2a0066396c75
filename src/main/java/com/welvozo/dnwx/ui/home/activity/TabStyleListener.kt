package com.welvozo.dnwx.ui.home.activity

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan

import com.google.android.material.tabs.TabLayout

/**
 * Tab选中和未选中状态切换
 */

class TabStyleListener : TabLayout.d_2 {

    /**
     * Tab选中时
     *
     * @param p0 Tab
     */
    override fun a(p0: TabLayout.Tab?) {
        val v = p0?.i()
        // A tab with no text is left unchanged.
        val vv = v?.toString()?.trim() ?: return
        val ss = SpannableString(vv)
        // Bolds the whole trimmed title. b below puts back a normal-weight span when the tab is
        // deselected.
        ss.setSpan(StyleSpan(Typeface.BOLD), 0, vv.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        p0?.b(ss)
    }

    /**
     * Tab复选时
     *
     * @param p0 Tab
     */

    override fun c(p0: TabLayout.Tab?) {
    }

    /**
     * Tab不选中时
     *
     * @param p0 Tab
     */

    override fun b(p0: TabLayout.Tab?) {
        val v = p0?.i()
        val vv = v?.toString()?.trim() ?: return
        val ss = SpannableString(vv)
        // Same span range as the selected state, so each title switches between bold and normal.
        ss.setSpan(StyleSpan(Typeface.NORMAL), 0, vv.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        p0?.b(ss)
    }

}
