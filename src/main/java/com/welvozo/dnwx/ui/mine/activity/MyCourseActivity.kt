/*
 * Shows the user's courses as a vertical tab list beside a ViewPager2 that holds one
 * MyCourseFragment per course. The presenter is attached in initData and asked for courses in
 * start. showProductCourses then refills courseList, which the tab adapter reads, and builds the
 * fragment list that the page adapter serves. A tab click sets the pager page, and the page-change
 * callback then marks that tab selected and scrolls it into view. Loading, empty, error and
 * no-network states are all shown through mLayoutStatusView.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCourseBean
import com.welvozo.dnwx.ui.mine.adapter.MyCourseTabAdapter
import com.welvozo.dnwx.ui.mine.contract.ProductCourseContract
import com.welvozo.dnwx.ui.mine.fragment.MyCourseFragment
import com.welvozo.dnwx.ui.mine.mvp.presenter.MyCoursePresenter
import com.welvozo.dnwx.view.recyclerView.CenterLayoutManager

class MyCourseActivity : BaseActivity(), ProductCourseContract.View2 {
    private var layoutManager: CenterLayoutManager? = null
    /**
     * This list is handed to MyCourseTabAdapter by reference, so it is cleared and refilled in
     * place rather than replaced, letting the tab adapter see new data.
     */
    private val courseList = arrayListOf<ProductCourseBean>()
    private val mTabAdapter : MyCourseTabAdapter by lazy{
        MyCourseTabAdapter(this@MyCourseActivity, courseList)
    }
    private val fragments = arrayListOf<Fragment>()
    private val mAdapter : Adapter by lazy{
        Adapter(fragments)
    }

    /**
     * Serves fragments that were built in advance, so createFragment returns the stored instance
     * for a position instead of making a new one.
     */
    inner class Adapter(private val fragmentList: List<Fragment>) :
        FragmentStateAdapter(this@MyCourseActivity) {


        override fun getItemCount() = fragmentList.size
        override fun createFragment(position: Int): Fragment {
            return fragmentList[position]
        }
    }

    private val presenter by lazy {
        MyCoursePresenter()
    }

    companion object Launcher {
        /**
         * If the context is null, nothing is started.
         */
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, MyCourseActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    override fun layoutId() = R.layout.activity_my_course

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "我的课程"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        StatusBarHelper.setupStatusBar(this)
        StatusBarHelper.fitToolbar(this, findViewById(R.id.toolbar))
    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.multiple)
        layoutManager = CenterLayoutManager(this@MyCourseActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rl_tab).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rl_tab).adapter = mTabAdapter
        // Swiping is turned off, so the page changes only through tab clicks or
        // selectAdjacentPage.
        findViewById<ViewPager2>(R.id.vp_content).isUserInputEnabled = false

    }

    override fun initEvent() {
        // Sets currentItem after updating the clicked tab, which in turn fires onPageSelected
        // below for the full tab update.
        mTabAdapter.onTabClick = { position ->
            mTabAdapter.notifyItemChanged(position, mTabAdapter.getTitleUpdateCode())
            layoutManager?.smoothScrollToPosition(findViewById(R.id.rl_tab), RecyclerView.State(), position)
            findViewById<ViewPager2>(R.id.vp_content).currentItem = position
        }
        findViewById<ViewPager2>(R.id.vp_content).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // setSelected alone does not redraw the list, so notifyDataSetChanged follows and
                // rebinds every tab with the new selection.
                mTabAdapter.setSelected(position)
                findViewById<RecyclerView>(R.id.rl_tab).scrollToPosition(position)
                mTabAdapter.notifyDataSetChanged()
                layoutManager?.smoothScrollToPosition(findViewById(R.id.rl_tab), RecyclerView.State(), position)
            }
        })
    }

    override fun initData() {
        presenter.attachView(this)
    }

    override fun start() {
        presenter.requestProductCourses()
    }

    override fun showProductCourses(list: List<ProductCourseBean>?) {
        // For a null or empty result, only the empty view is shown, and the current courses and
        // fragments are kept.
        if (!list.isNullOrEmpty()) {
            courseList.clear()
            courseList.addAll(list)
            mAdapter.notifyDataSetChanged()
            mTabAdapter.notifyDataSetChanged()

            // 初始化fragment
            fragments.clear()
            for (i in list.indices) {
                fragments.add(MyCourseFragment.newInstance(list[i], i,list.size))
            }
            // Setting the limit to the page count keeps every course page alive. With 4 courses,
            // up to 4 pages on each side are retained, which covers all of them. The list is
            // non-empty here, so the limit is at least 1.
            findViewById<ViewPager2>(R.id.vp_content).offscreenPageLimit = fragments.size
            // The adapter is attached only after fragments is filled, so the pager's first item
            // count matches the courses.
            findViewById<ViewPager2>(R.id.vp_content).adapter = mAdapter
        } else {
            mLayoutStatusView?.showEmpty()
        }
    }
    /**
     * A network error shows the no-network view without a toast. Any other error shows the error
     * view and toasts msg.
     */
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this@MyCourseActivity, msg)
        }
    }

    /**
     * 左右选择相邻lesson
     */
    fun selectAdjacentPage(isNext: Boolean) {
        // Moves within bounds only. With 3 pages, going next from index 2 or going back from index
        // 0 does nothing.
        val item = findViewById<ViewPager2>(R.id.vp_content).currentItem
        if (isNext && item < fragments.size - 1) {
            findViewById<ViewPager2>(R.id.vp_content).currentItem = item + 1
        }
        if (!isNext && item != 0) {
            findViewById<ViewPager2>(R.id.vp_content).currentItem = item - 1
        }
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    /**
     * Ending the load switches the status view to the content.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached after super.onDestroy so it no longer holds this view.
        presenter.detachView()
    }
}
