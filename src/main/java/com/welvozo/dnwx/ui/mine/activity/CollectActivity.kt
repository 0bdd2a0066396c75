/*
 * Shows the user's saved items in a three-page ViewPager (products, courses, information), with a
 * custom tab strip and a toolbar button that turns an edit mode on or off for each page. Swiping
 * the pager and clicking a tab both lead to updateTabUi. That method restyles the tabs and sets
 * the button text from the current page's own editing flag. Clicking the button passes true or
 * false, which updates that flag and forwards it to the page's fragment through setEditMode. Page
 * indices 0, 1 and 2 must stay in line with the order of the fragments list.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.fragment.CollectCourseFragment
import com.welvozo.dnwx.ui.mine.fragment.CollectInformationFragment
import com.welvozo.dnwx.ui.mine.fragment.CollectProductFragment
import kotlinx.android.synthetic.main.activity_collect.*

//我的收藏
class CollectActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_collect
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.let { context.startActivity(Intent(it, CollectActivity::class.java)) }
        }
    }

    // There is one flag per page, so each page keeps its own edit state when the user switches
    // pages. Indices: 0 is product, 1 is course, 2 is information.
    private var informationEditing = false
    private var courseEditing = false
    private var productEditing = false

    // The list order sets the page index that updateTabUi and resetEditing use. Its casts rely on
    // this order.
    private val fragments = arrayListOf<Fragment>(
        CollectProductFragment.newInstance(),
        CollectCourseFragment.newInstance(),
        CollectInformationFragment.newInstance()
    )

    // The adapter is built lazily on first access. That happens when initView assigns it, after
    // any restored fragments have replaced the fresh ones in the list.
    private val mAdapter: BaseFragmentAdapter by lazy {
        BaseFragmentAdapter(this.supportFragmentManager, fragments)
    }

    override fun initToolBar() {
        titleName.text = "我的收藏"
        titleRight.text = this.resources.getString(R.string.edit)
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.applyStatusBar(this)
        StatusBarHelper.fitToolbar(this, toolbar)
    }

    override fun initView() {
        // With three pages, a limit of 3 keeps both off-screen pages attached. So setEditMode
        // calls reach live fragments.
        collect_vp.offscreenPageLimit = 3
        // After recreation the pager shows the restored fragments, so refer to those instances.
        supportFragmentManager.fragments.filterIsInstance<CollectProductFragment>().firstOrNull()?.let { fragments[0] = it }
        supportFragmentManager.fragments.filterIsInstance<CollectCourseFragment>().firstOrNull()?.let { fragments[1] = it }
        supportFragmentManager.fragments.filterIsInstance<CollectInformationFragment>().firstOrNull()?.let { fragments[2] = it }
        // The adapter is assigned only after the list holds the fragments the pager will actually
        // show.
        collect_vp.adapter = mAdapter
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        collect_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Passing null leaves every editing flag unchanged. Only the tab styling and the
            // button text are refreshed, taken from the new page's stored flag.
            override fun onPageSelected(position: Int) {
                updateTabUi(position, null)
            }

        })

        titleRight.setOnClickListener {
            // If the button currently reads "cancel", the current page is editing, so a click
            // leaves edit mode. Any other text means the click enters edit mode on the current
            // page only.
            if (titleRight.text != this.resources.getString(R.string.cancel)) {
                updateTabUi(collect_vp.currentItem, true)
            } else {
                updateTabUi(collect_vp.currentItem, false)
            }
        }
        product_tab.setOnClickListener {
            collect_vp.currentItem = 0
        }
        course_tab.setOnClickListener {
            collect_vp.currentItem = 1
        }
        information_tab.setOnClickListener {
            collect_vp.currentItem = 2
        }
    }

    // Clears one page's flag and resets the button text to "edit". It does not call the fragment's
    // setEditMode. An index outside 0..2 changes no flag but still resets the text.
    fun resetEditing(index: Int) {
        //退出编辑模式
        when(index){
            0 -> productEditing = false
            1 -> courseEditing = false
            2 -> informationEditing = false
        }
        titleRight.text = this.resources.getString(R.string.edit)
    }

    // With edit null, this only restyles. With true or false, it also stores the flag for that
    // page and pushes it to the fragment. The selected tab gets bold 16sp text and a visible
    // indicator; the others get normal 15sp text and an invisible indicator. An index outside 0..2
    // changes nothing.
    private fun updateTabUi(index: Int,edit: Boolean?) {
        when (index) {
            0 -> {
                product_tab.isSelected = true
                product_tab_text.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                product_tab_text.textSize = 16f
                product_tab_view.visibility = View.VISIBLE
                course_tab.isSelected = false
                course_tab_text.textSize = 15f
                course_tab_text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                course_tab_view.visibility = View.INVISIBLE
                information_tab.isSelected = false
                information_tab_text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                information_tab_text.textSize = 15f
                information_tab_view.visibility = View.INVISIBLE
                if (edit != null) {
                    productEditing = edit
                    (fragments[0] as CollectProductFragment).setEditMode(productEditing)
                }
                // The button text follows the stored flag. For example, if page 0 is in edit mode
                // and the user swipes to page 1, the button shows "edit". Swiping back to page 0
                // shows "cancel" again.
                if (productEditing) {
                    titleRight.text = this.resources.getString(R.string.cancel)
                } else {
                    titleRight.text = this.resources.getString(R.string.edit)
                }
            }
            1 -> {
                product_tab.isSelected = false
                product_tab_text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                product_tab_text.textSize = 15f
                product_tab_view.visibility = View.INVISIBLE
                course_tab.isSelected = true
                course_tab_text.textSize = 16f
                course_tab_text.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                course_tab_view.visibility = View.VISIBLE
                information_tab.isSelected = false
                information_tab_text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                information_tab_text.textSize = 15f
                information_tab_view.visibility = View.INVISIBLE
                if (edit != null) {
                    courseEditing = edit
                    (fragments[1] as CollectCourseFragment).setEditMode(courseEditing)
                }
                // Same rule as page 0, read from courseEditing.
                if (courseEditing) {
                    titleRight.text = this.resources.getString(R.string.cancel)
                } else {
                    titleRight.text = this.resources.getString(R.string.edit)
                }
            }
            2 -> {
                product_tab.isSelected = false
                product_tab_text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                product_tab_text.textSize = 15f
                product_tab_view.visibility = View.INVISIBLE
                course_tab.isSelected = false
                course_tab_text.textSize = 15f
                course_tab_text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                course_tab_view.visibility = View.INVISIBLE
                information_tab.isSelected = true
                information_tab_text.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                information_tab_text.textSize = 16f
                information_tab_view.visibility = View.VISIBLE
                if (edit != null) {
                    informationEditing = edit
                    (fragments[2] as CollectInformationFragment).setEditMode(informationEditing)
                }
                // Same rule as page 0, read from informationEditing.
                if (informationEditing) {
                    titleRight.text = this.resources.getString(R.string.cancel)
                } else {
                    titleRight.text = this.resources.getString(R.string.edit)
                }
            }
        }
    }

    // Nothing happens here or in initData. All set-up is done in initToolBar, initView and
    // initEvent.
    override fun start() {
    }

    override fun initData() {
    }
}
