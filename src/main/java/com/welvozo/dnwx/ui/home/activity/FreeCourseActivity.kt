/*
 * Shows free courses in tabs, one FreeCourseFragment per ProductTypeBean from the launching
 * intent, starting on the tab index sent as "Select". initData fills titles and fragments from the
 * intent. initView then gives the pager its adapter and links it to the TabLayout through a
 * TabLayoutMediator. TabStyleListener moves the bold title style as the selection changes, and
 * onNewIntent repeats the parsing and rebuild. The toolbar opens other screens, the presenter is
 * asked for the course list only when a stored access token is non-empty, and showPageNumber
 * drives the cart count badge.
 */
package com.welvozo.dnwx.ui.home.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.FreeCourseList
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.contract.CourseDetailContract
import com.welvozo.dnwx.ui.home.fragment.FreeCourseFragment
import com.welvozo.dnwx.ui.home.mvp.presenter.FreeCoursePresenter
import com.welvozo.dnwx.ui.mine.activity.CartActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class FreeCourseActivity : BaseActivity(), CourseDetailContract.CourseDetailView {
    override fun layoutId(): Int {
        return R.layout.activity_free_course
    }

    /**
     * Stays null when the intent carries no "Bean", which leaves titles and fragments empty.
     */
    private var productTypes: ArrayList<ProductTypeBean>? = null
    private var selectedIndex = 0
    private var tabMediator: TabLayoutMediator? = null
    /**
     * titles and fragments are filled in the same loop, so index i in each refers to the same
     * product type, and the mediator's tab labels rely on that pairing.
     */
    private val titles = arrayListOf<String>()
    private val fragments = arrayListOf<Fragment>()
    override fun initData() {
        findViewById<AppCompatTextView>(R.id.titleName).text = intent.getStringExtra("Title")
        if (intent.getSerializableExtra("Bean") != null) {
            productTypes = intent.getSerializableExtra("Bean") as ArrayList<ProductTypeBean>
        }
        selectedIndex = intent.getIntExtra("Select",0)
        presenter.attachView(this)
        // Clearing before refilling keeps tabs from being duplicated when this runs again.
        titles.clear()
        fragments.clear()
        productTypes?.forEach {
            titles.add(it.name)
            fragments.add(FreeCourseFragment.newInstance(it.id))
        }
    }

    override fun initEvent() {
        findViewById<TabLayout>(R.id.free_course_tab).addOnTabSelectedListener(TabStyleListener())
    }

    override fun initToolBar() {
        findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            finish()
        }
        findViewById<AppCompatTextView>(R.id.titleName).setOnClickListener {
            ProductClassIfyActivity.launch(this,"free_course")
        }
        findViewById<AppCompatImageView>(R.id.search_img).setOnClickListener {
            SearchActivity.start(this,1)
        }
        findViewById<RelativeLayout>(R.id.btn_cart).setOnClickListener {
            CartActivity.launch(this)
        }
        StatusBarHelper.initStatusBar(this)
        StatusBarHelper.setToolbarPadding(this, findViewById<RelativeLayout>(R.id.toolbar))
    }

    override fun initView() {
        // The limit equals the page count, so every created page stays alive; for example, 4
        // categories give a limit of 4. With no titles the default is used, because ViewPager2
        // rejects zero.
        findViewById<ViewPager2>(R.id.free_course_vp).offscreenPageLimit =
            if (titles.isEmpty()) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else titles.size
        findViewById<ViewPager2>(R.id.free_course_vp).adapter = mAdapter
        tabMediator = TabLayoutMediator(
            findViewById(R.id.free_course_tab),
            findViewById(R.id.free_course_vp)
        ) { tab, position ->
            tab.text = titles[position]
        }
        // Tabs exist only after attach, so getTabAt must come after it.
        tabMediator?.attach()
        // Returns null when selectedIndex is outside the tab range, for example "Select" 5 with 3
        // tabs, and then no tab is selected or bolded.
        val tab = findViewById<TabLayout>(R.id.free_course_tab).getTabAt(selectedIndex)
        tab?.select()
        // The bold is set directly because selecting a tab that is already selected, such as index
        // 0, reports a reselect and not a select, so the listener would not bold it.
        if (tab != null) {
            tab.text?.let {
                val string = SpannableString(it.trim().toString())
                string.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    it.trim().toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tab.text = string
            }
        }
    }

    /** Shows the selected tab's title in bold and the unselected ones in normal style. */
    class TabStyleListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                tab.text?.let {
                    // Rebuilding from the trimmed plain string drops any earlier span before the
                    // new style is applied; " Math " becomes "Math", bolded over positions 0 to 4.
                    val string = SpannableString(it.trim().toString())
                    string.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        it.trim().toString().length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    tab.text = string
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            if (tab != null) {
                tab.text?.let {
                    // A NORMAL span over the whole rebuilt text replaces the bold left by
                    // onTabSelected.
                    val string = SpannableString(it.trim().toString())
                    string.setSpan(
                        StyleSpan(Typeface.NORMAL),
                        0,
                        it.trim().toString().length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    tab.text = string
                }
            }
        }

        /**
         * Reselecting leaves the tab's current bold style unchanged.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

    }

    /**
     * Read from preferences under "access_token", defaulting to empty; start uses it to decide
     * whether to request data.
     */
    private val accessToken by Preference("access_token", "")

    /**
     * Lazy, so the adapter is built on first use in initView, after initData has filled fragments.
     */
    private val mAdapter by lazy {
        BaseFragmentAdapter2(this, fragments)
    }

    companion object Launcher {
        /**
         * With a null context nothing is started; the list travels as a Serializable extra and is
         * read back under the same "Bean" key.
         */
        fun launch(context: Context?, title: String, bean: ArrayList<ProductTypeBean>,select:Int) {
            val intent = Intent(context, FreeCourseActivity::class.java).apply {
                putExtra("Title", title)
                putExtra("Bean", bean)
                putExtra("Select",select)
            }
            context?.startActivity(intent)
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreated screen reads this one.
        setIntent(intent)
        findViewById<AppCompatTextView>(R.id.titleName).text = intent?.getStringExtra("Title")
        if (intent?.getSerializableExtra("Bean") != null) {
            productTypes = intent.getSerializableExtra("Bean") as ArrayList<ProductTypeBean>
        }
        // A null intent falls back to the first tab.
        selectedIndex = intent?.getIntExtra("Select",0) ?: 0
        presenter.attachView(this)
        titles.clear()
        fragments.clear()
        productTypes?.forEach {
            titles.add(it.name)
            fragments.add(FreeCourseFragment.newInstance(it.id))
        }
        // Rebuilds the pager and tabs from the refilled lists and selects and bolds the requested
        // tab.
        initView()
    }

    private val presenter by lazy {
        return@lazy FreeCoursePresenter()
    }
    override fun showLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun dismissLoading() {
    }

    override fun showFreeCourses(bean: List<FreeCourseList>) {
    }

    override fun showCourseDetail(bean: CourseDetailBean?, id: Long) {
    }

    override fun setLoadMore(bean: List<FreeCourseList>) {
    }

    override fun setLoadComplete() {
    }

    override fun freshEmpty() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the mediator unlinks the tabs from the pager before the activity goes away.
        tabMediator?.detach()
        presenter.detachView()
    }

    override fun start() {
        // Without a stored token no course list is requested.
        if (accessToken.isNotEmpty()){
            presenter.requestCourseList()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Running start again requests fresh data each time the stopped activity comes back to the
        // front.
        start()
    }

    override fun showPageNumber(i: Int) {
        // A count above zero shows the badge with that number, for example 3 shows "3"; zero or
        // less hides it with GONE, so it takes no space.
        if (i > 0) {
            findViewById<AppCompatTextView>(R.id.tv_cart_num).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_cart_num).text = i.toString()
        } else {
            findViewById<AppCompatTextView>(R.id.tv_cart_num).visibility = View.GONE
        }
    }
}
