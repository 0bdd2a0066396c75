/*
 * An Android screen that shows learning records in a ViewPager holding three LearnRecordFragment
 * pages, created with the arguments "", "0" and "2", under a custom three-tab header. Tapping a
 * tab only sets the pager's current item. The pager's page-change listener then calls selectTab,
 * so the header highlight follows both taps and swipes. BaseActivity calls the layoutId and init
 * hooks; initView attaches the adapter, and initEvent wires the listeners.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.fragment.LearnRecordFragment
import kotlinx.android.synthetic.main.activity_learn_record.*

class LearnRecordActivity : BaseActivity() {

    // List order fixes the page indexes: 0 pairs with all_tab, 1 with zb_tab and 2 with lb_tab.
    // The click listeners and selectTab rely on this order, so reordering or adding pages means
    // updating both. The fragments are built once, when the activity object is constructed.
    private val fragments = arrayListOf<Fragment>(
            LearnRecordFragment.newInstance(""),
            LearnRecordFragment.newInstance("0"),
            LearnRecordFragment.newInstance("2")
    )

    // Built on first access, which happens in initView, so supportFragmentManager is read only
    // then.
    private val adapter by lazy {
        BaseFragmentAdapter(supportFragmentManager, fragments)
    }

    override fun layoutId(): Int {
        return R.layout.activity_learn_record
    }

    override fun start() {
    }

    override fun initEvent() {
        // The highlight is not changed here. ViewPager fires onPageSelected only when the item
        // actually changes, so tapping the tab that is already current triggers no callback.
        all_tab.setOnClickListener {
            learn_record_vp.currentItem = 0
        }
        zb_tab.setOnClickListener {
            learn_record_vp.currentItem = 1
        }
        lb_tab.setOnClickListener {
            learn_record_vp.currentItem = 2
        }
        learn_record_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

        })
    }


    // Each branch marks exactly one tab as selected, gives its text the theme colour and shows its
    // indicator. The other two tabs get the primary text colour and an INVISIBLE indicator, which
    // keeps their layout space. For example, position 1 highlights zb_tab only. Any position
    // outside 0 to 2 leaves the header unchanged.
    private fun selectTab(position: Int) {
        when (position) {
            0 -> {
                //全部tab被选中
                all_tab.isSelected = true
                all_tab_text.setTextColor(ContextCompat.getColor(this, R.color.color_theme))
                all_tab_view.visibility = View.VISIBLE
                zb_tab.isSelected = false
                zb_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                zb_tab_view.visibility = View.INVISIBLE
                lb_tab.isSelected = false
                lb_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                lb_tab_view.visibility = View.INVISIBLE
            }
            1 -> {
                //直播tab被选中
                all_tab.isSelected = false
                all_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                all_tab_view.visibility = View.INVISIBLE
                zb_tab.isSelected = true
                zb_tab_text.setTextColor(ContextCompat.getColor(this, R.color.color_theme))
                zb_tab_view.visibility = View.VISIBLE
                lb_tab.isSelected = false
                lb_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                lb_tab_view.visibility = View.INVISIBLE
            }
            2 -> {
                //录播
                all_tab.isSelected = false
                all_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                all_tab_view.visibility = View.INVISIBLE
                zb_tab.isSelected = false
                zb_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                zb_tab_view.visibility = View.INVISIBLE
                lb_tab.isSelected = true
                lb_tab_text.setTextColor(ContextCompat.getColor(this, R.color.color_theme))
                lb_tab_view.visibility = View.VISIBLE
            }
        }
    }

    override fun initToolBar() {
        titleName.text = "学习记录"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setup(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    override fun initView() {
        // The limit equals the page count, 3, and ViewPager keeps that many pages on each side of
        // the current one. From any page, the other two therefore stay loaded and their fragments
        // are not rebuilt on swipe.
        learn_record_vp.offscreenPageLimit = fragments.size
        learn_record_vp.adapter = adapter
    }

    override fun initData() {
    }
    companion object{

        /**
         * A null context does nothing, and the intent carries no extras.
         */
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, LearnRecordActivity::class.java))
            }
        }
        }
}
