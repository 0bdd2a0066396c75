/*
 * Hosts two answer fragments in a ViewPager kept in step with a TabLayout, plus a toolbar button
 * that toggles an edit mode separately for each tab. currentTab records the visible page, and
 * courseEditing and myEditing hold each tab's mode. Whenever the tab or page changes, the button
 * label is rebuilt from the current tab's flag. Selecting a tab moves the pager and paging selects
 * the tab, so one user action can pass through both listeners. updateEditButton is public and
 * resets only the current tab's flag.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.fragment.CourseAnswerFragment
import com.welvozo.dnwx.ui.mine.fragment.MyAnswerFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_quiz.*

class QuizActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, QuizActivity::class.java))
        }
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_quiz
    }

    // edit state of each tab
    private var courseEditing = false
    private var myEditing = false

    // leaves edit mode on the current tab
    fun updateEditButton() {
        // The flag is cleared before it is read, so the label always returns to the edit text. For
        // example, on tab 1 with myEditing true, myEditing becomes false and courseEditing is
        // untouched. The fragment's setEditMode is not called here.
        when (currentTab) {
            0 -> courseEditing = false
            else -> myEditing = false
        }
        val editing = if (currentTab == 0) courseEditing else myEditing
        titleRight.text = if (editing) resources.getString(R.string.cancel) else resources.getString(R.string.edit)
    }

    override fun initEvent() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // The tv_title view comes from the custom tab layout inflated in initView;
                // unselected tabs go back to normal weight at 15sp.
                val tvTitle = tab?.customView?.findViewById<TextView>(com.easefun.polyv.livecloudclass.R.id.tv_title)
                tvTitle?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                tvTitle?.textSize = 15f
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tvTitle = tab?.customView?.findViewById<TextView>(com.easefun.polyv.livecloudclass.R.id.tv_title)
                tvTitle?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tvTitle?.textSize = 16f
                // Moving the pager fires onPageSelected when the page actually changes, and that
                // is where the fragment's edit mode is reapplied; a null tab falls back to page 0.
                vp_quiz.currentItem = tab?.position ?: 0
                currentTab = tab?.position ?: 0
                // Only the label is updated here; the fragment's mode is pushed in onPageSelected.
                if (currentTab == 0)
                    titleRight.text = if (courseEditing) resources.getString(R.string.cancel) else resources.getString(R.string.edit)
                else
                    titleRight.text = if (myEditing) resources.getString(R.string.cancel) else resources.getString(R.string.edit)
            }
        })
        vp_quiz.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Selecting the matching tab keeps the tab strip in step with swipes; for a tab
                // that is already selected this only reaches onTabReselected.
                val tab = tabLayout.getTabAt(position)
                tab?.select()
                currentTab = position
                if (position == 0) {
                    titleRight.text = if (courseEditing) resources.getString(R.string.cancel) else resources.getString(R.string.edit)
                    // Reapplies the stored flag, so a tab left in edit mode is still editing when
                    // the user comes back to it.
                    courseFragment.setEditMode(courseEditing)
                } else {
                    titleRight.text = if (myEditing) resources.getString(R.string.cancel) else resources.getString(R.string.edit)
                    myFragment.setEditMode(myEditing)
                }
            }
        })

        titleRight.setOnClickListener {
            // The label is the toggle state: any text other than the cancel string means editing
            // is off, so a tap turns it on for the current tab only.
            if (titleRight.text != resources.getString(R.string.cancel)) {
                titleRight.text = resources.getString(R.string.cancel)
                if (currentTab == 0) {
                    courseEditing = true
                    courseFragment.setEditMode(courseEditing)
                } else {
                    myEditing = true
                    myFragment.setEditMode(myEditing)
                }

            } else {
                titleRight.text = resources.getString(R.string.edit)
                if (currentTab == 0) {
                    courseEditing = false
                    courseFragment.setEditMode(courseEditing)
                } else {
                    myEditing = false
                    myFragment.setEditMode(myEditing)
                }
            }
        }
    }

    override fun initToolBar() {
        titleName.text = "\u6211\u7684\u95ee\u7b54"
        titleRight.text = resources.getString(R.string.edit)
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.immersive(this)
        StatusBarHelper.setStatusBarPadding(this, toolbar)
    }

    // 0 means the course tab; every other value is treated as the user's own answers tab.
    private var currentTab = 0

    private val tabTitles = arrayListOf("\u8bfe\u7a0b\u7b54\u7591", "\u6211\u7684\u56de\u7b54")
    // Created with the activity, but initView may swap them for instances the FragmentManager
    // restored.
    private var courseFragment =  CourseAnswerFragment.newInstance()
    private  var  myFragment =  MyAnswerFragment.newInstance()

    override fun initData() {
    }

    override fun initView() {
        // Tab order follows tabTitles, which matches the fragment list order used by the pager.
        for (element in tabTitles.indices) {
            val tab = tabLayout.newTab()
            val tabView = View.inflate(this, R.layout.tab_collect, null)
            val tvTitle = tabView.findViewById<TextView>(com.easefun.polyv.livecloudclass.R.id.tv_title)
            tvTitle.text = tabTitles[element]
            if (element == 0) {
                // The first tab is made bold here directly, not left to onTabSelected.
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
            tab.customView = tabView
            tabLayout.addTab(tab)
        }
        tabLayout.getTabAt(0)?.select()

        val fm = supportFragmentManager
        // After recreation the pager shows the restored fragments, so refer to those instances.
        courseFragment = fm.fragments.filterIsInstance<CourseAnswerFragment>().firstOrNull() ?: courseFragment
        myFragment = fm.fragments.filterIsInstance<MyAnswerFragment>().firstOrNull() ?: myFragment
        // Index 0 is the course fragment and index 1 is the user's own fragment, matching the
        // currentTab checks above.
        val fragmentList = mutableListOf<Fragment>(courseFragment, myFragment)
        val adapter =   BaseFragmentAdapter(fm, fragmentList, tabTitles)
        vp_quiz.adapter = adapter
        // With a limit equal to the page count, both pages stay attached and the off-screen one is
        // not destroyed when switching.
        vp_quiz.offscreenPageLimit = tabTitles.size
    }
}
