/*
 * Shows a tabbed course category screen built from launch extras: a title, the id sent to the
 * presenter, a tab id to preselect and an optional coupon code. start() shows the loading state
 * and asks CourseClassifyPresenter for product types. showProductTypes then builds one
 * CourseClassifyFragment per type, binds them to the ViewPager and TabLayout, and selects the
 * matching tab. The cart badge is filled through showPageIndex, and only when the stored access
 * token is non-empty. onNewIntent rereads every extra and loads again.
 */
package com.welvozo.dnwx.ui.home.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View

import androidx.fragment.app.Fragment

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCategoryBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.contract.ProductContract
import com.welvozo.dnwx.ui.home.fragment.CourseClassifyFragment
import com.welvozo.dnwx.ui.home.mvp.presenter.CourseClassifyPresenter
import com.welvozo.dnwx.ui.mine.activity.CartActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_course_classify.*

class CourseClassifyActivity : BaseActivity(), ProductContract.ProductView {

    private var placeholder = ""
    private var courseId = ""
    private var selectedId = ""
    // Nullable, unlike the other extras, and passed unchanged to every tab fragment.
    private var couponCode: String? = null


    override fun layoutId(): Int = R.layout.activity_course_classify

    override fun initView() {

    }

    // A missing string extra becomes an empty string, except the coupon code, which stays null.
    // The presenter is attached here, before any request is made. `multiple` becomes the status
    // view that the loading, content and error callbacks switch.
    override fun initData() {
        titleName.text = intent.getStringExtra("Title") ?: ""
        courseId = intent.getStringExtra("Id") ?: ""
        selectedId = intent.getStringExtra("SelectId") ?: ""
        couponCode = intent.getStringExtra("CouponCode")
        presenterLazy.attachView(this)
        mLayoutStatusView = multiple
    }

    override fun initEvent() {
        course_classify_tab.addOnTabSelectedListener(TabStyleListener())
    }

    override fun initToolBar() {
        btn_close.setOnClickListener { finish() }
        titleName.setOnClickListener {
            ProductClassIfyActivity.launch(this, "boutique_course")
        }
        search_img.setOnClickListener { SearchActivity.start(this, 0) }
        btn_cart.setOnClickListener { CartActivity.launch(this) }
        StatusBarHelper.applyStatusBar(this)
        StatusBarHelper.fitTitleBar(this, toolbar)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView in initData.
        presenterLazy.detachView()
    }


    override fun showLoading() {

    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    // Error code ERROR_1004 shows the no-network state, and every other code shows the generic
    // error state. The msg text is not displayed.
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
        }
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        // If the Id extra was missing, courseId is empty and is still sent as it is.
        presenterLazy.requestProductCategories(courseId)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreated screen reads this one.
        setIntent(intent)
        titleName.text = intent?.getStringExtra("Title") ?: ""
        courseId = intent?.getStringExtra("Id") ?: ""
        selectedId = intent?.getStringExtra("SelectId") ?: ""
        couponCode = intent?.getStringExtra("CouponCode")
        start()
    }

    override fun onRestart() {
        super.onRestart()
        // Only a logged-in user has a cart to refresh
        if (accessToken.isNotEmpty()) presenterLazy.requestCart()
    }

    // Built on first use around the same titles and fragments lists. A later load refills those
    // lists and does not create a new adapter.
    private val adapterLazy by lazy {
        BaseFragmentAdapter(supportFragmentManager, fragments, titles)
    }

    private val presenterLazy by lazy {
        CourseClassifyPresenter()
    }
    private val titles = arrayListOf<String>()
    private val fragments = arrayListOf<Fragment>()

    override fun showProductTypes(bean: List<ProductTypeBean>) {
        // The cart count is requested again every time types arrive, including reloads from
        // onNewIntent.
        if (accessToken.isNotEmpty()) presenterLazy.requestCart()
        // Clearing both lists before refilling keeps them index-aligned. Without it, a second load
        // would append duplicate tabs after the old ones.
        titles.clear()
        fragments.clear()
        bean.forEach {
            titles.add(it.name)
            fragments.add(CourseClassifyFragment.newInstance(it.id, couponCode))
        }
        course_classify_vp.adapter = adapterLazy
        course_classify_tab.setupWithViewPager(course_classify_vp)
        // A limit equal to the tab count keeps every tab's page alive instead of recreating pages
        // while the user swipes.
        course_classify_vp.offscreenPageLimit = titles.size
        // Open the tab that was requested on launch
        for (index in 0 until bean.size) {
            // For example, with type ids a, b and c and a selectedId of b, the pager opens at
            // index 1. If no id matches, for example when selectedId is empty, the current item is
            // left as it is.
            if (bean[index].id == selectedId) {
                course_classify_vp.currentItem = index
                break
            }
        }
    }

    override fun showProducts(bean: List<ProductList>) {

    }

    override fun showCategories(bean: List<ProductCategoryBean>) {

    }

    // A count of 3 shows the badge with the text 3. Zero or a negative count hides the badge.
    override fun showPageIndex(count: Int) {
        if (count > 0) {
            tv_cart_num.visibility = View.VISIBLE
            tv_cart_num.text = "$count"
        } else {
            tv_cart_num.visibility = View.GONE
        }
    }

    override fun setLoadMore(bean: List<ProductList>) {

    }

    override fun freshEmpty() {

    }

    override fun setLoadComplete() {

    }

    companion object {
        /**
         * The coupon code defaults to null. If context is null, the intent is built but no
         * activity is started.
         */
        fun launch(
            context: Context?,
            title: String,
            id: String,
            selectId: String,
            couponCode: String? = null
        ) {
            val intent = Intent(context, CourseClassifyActivity::class.java)
            intent.putExtra("Title", title)
            intent.putExtra("Id", id)
            intent.putExtra("SelectId", selectId)
            intent.putExtra("CouponCode", couponCode)
            context?.startActivity(intent)
        }
    }

    // Shows the selected tab's title in bold and the others in normal style
    class TabStyleListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            if (tab != null && tab.text != null) {
                // The label is trimmed before styling, so the span covers the whole label and any
                // leading or trailing spaces are dropped.
                val text = tab.text.toString().trim()
                val textSpan = SpannableString(text)
                textSpan.setSpan(StyleSpan(Typeface.NORMAL),0,text.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                tab.text = textSpan
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null && tab.text != null) {
                val text = tab.text.toString().trim()
                val textSpan = SpannableString(text)
                // Same as onTabUnselected, but with a bold span, so exactly one tab reads bold
                // after each change.
                textSpan.setSpan(StyleSpan(Typeface.BOLD),0,text.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                tab.text = textSpan
            }
        }
    }

    // Reads the access_token preference, which defaults to empty. The cart checks above treat an
    // empty value as logged out.
    private var accessToken by Preference("access_token", "")
}
