/*
 * Backs a ViewPager2 with a fixed list of fragments passed to either constructor; page count and
 * page contents both come straight from that list.
 */
package com.welletec.baselibs.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 此为一个viewPager2的适配器，会使用的fragment只传递给这里
 */
class BaseFragmentAdapter2: FragmentStateAdapter {

    private var fragments: List<Fragment> = mutableListOf()

    constructor(context: Fragment, fragmentList: List<Fragment>) : super(context) {
        fragments = fragmentList
    }

    constructor(context: FragmentActivity, fragmentList: List<Fragment>) : super(context) {
        fragments = fragmentList
    }

    /**
     * Hands back the stored instance, not a new one; an index outside the list throws.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

}
