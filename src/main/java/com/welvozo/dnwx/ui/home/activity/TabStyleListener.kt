package com.welvozo.dnwx.ui.home.activity

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan

import com.google.android.material.tabs.TabLayout

/**
 * Tab选中和未选中状态切换
 */

class TabStyleListener : TabLayout.OnTabSelectedListener {

    /**
     * Tab选中时
     *
     * @param p0 Tab
     */
    override fun onTabSelected(p0: TabLayout.Tab?) {
        val v = p0?.text
        // A tab with no text is left unchanged.
        val vv = v?.toString()?.trim() ?: return
        val ss = SpannableString(vv)
        // Bolds the whole trimmed title. onTabUnselected puts back a normal-weight span when the tab is
        // deselected (onTabUnselected).
        ss.setSpan(StyleSpan(Typeface.BOLD), 0, vv.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        p0?.text = ss
    }

    /**
     * Tab复选时
     *
     * @param p0 Tab
     */

    override fun onTabReselected(p0: TabLayout.Tab?) {
    }

    /**
     * Tab不选中时
     *
     * @param p0 Tab
     */

    override fun onTabUnselected(p0: TabLayout.Tab?) {
        val v = p0?.text
        val vv = v?.toString()?.trim() ?: return
        val ss = SpannableString(vv)
        // Same span range as the selected state, so each title switches between bold and normal.
        ss.setSpan(StyleSpan(Typeface.NORMAL), 0, vv.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        p0?.text = ss
    }

}
