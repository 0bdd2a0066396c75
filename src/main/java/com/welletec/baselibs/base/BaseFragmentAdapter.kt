/*
 * getItem returns the stored fragment for a position instead of creating one. The caller's list
 * therefore holds the page instances and decides their order.
 */
package com.welletec.baselibs.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * ViewPager adapter over a fixed list of pages, with optional tab titles in the same order. Only
 * the current page is resumed, so a BaseFragment page loads when it is first shown.
 */
class BaseFragmentAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>? = null
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * With no titles, or fewer titles than pages, the extra pages get a null title instead of an
     * index error.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles?.getOrNull(position)
}
