/*
 * Shows one course's product list, which can be paged, sorted and filtered by category, and serves
 * as the view for CourseClassifyPresenter. initView reads the course id and coupon code that
 * newInstance stored, and lazyLoad sends the first page-1 and product-type requests. The presenter
 * answers through showProducts, setLoadMore, freshEmpty, showError and dismissLoading, which fill
 * the shared products list that the adapter renders. Both popups change sortType or selectedIds
 * and then reload page 1, and refresh and load-more reuse that same filter state.
 */
package com.welvozo.dnwx.ui.home.fragment

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCategoryBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.adapter.CourseClassifyItemAdapter
import com.welvozo.dnwx.ui.home.mvp.presenter.CourseClassifyPresenter
import com.welvozo.dnwx.ui.home.contract.ProductContract
import com.welvozo.dnwx.view.popwindow.CourseChoosePopupWindow
import com.welvozo.dnwx.view.popwindow.CourseSortPopupWindow
import kotlinx.android.synthetic.main.fragment_course_classify.*

class CourseClassifyFragment : BaseFragment(), ProductContract.ProductView {

    // Index picked in the sort popup and sent with every request, so refresh and load-more keep
    // the current order.
    private var sortType : Int = 0

    private var couponCode: String? = null

    private var courseId: String = ""

    // Lazy, so it is first built in initView after products exists, and it holds that same list
    // instance, so in-place edits plus a notify update the rows.
    private val mAdapter: CourseClassifyItemAdapter by lazy {
        CourseClassifyItemAdapter(context, products)
    }

    // Handed to the category popup and refilled in place on confirm, so later requests carry the
    // confirmed ids.
    private var selectedIds = arrayListOf<String>()

    private val products = arrayListOf<ProductList>()

    // Stays empty until showCategories runs, so a category popup opened earlier gets no entries.
    private val categories = arrayListOf<ProductCategoryBean>()

    private val presenter: CourseClassifyPresenter by lazy {
        CourseClassifyPresenter()
    }

    override fun showPageIndex(i: Int) {}

    override fun showCategories(bean: List<ProductCategoryBean>) {
        categories.clear()
        categories.addAll(bean)
    }

    override fun showProductTypes(bean: List<ProductTypeBean>) {
    }

    // A page-1 result replaces the whole list and turns load-more back on after freshEmpty or
    // showError turned it off.
    override fun showProducts(bean: List<ProductList>) {
        refreshLayout.setEnableLoadMore(true)
        products.clear()
        products.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun setLoadMore(bean: List<ProductList>) {
        // The start position is taken before appending, so 20 existing rows plus 10 new ones
        // notify positions 20 to 29.
        val start = products.size
        products.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener {
            // Refresh asks for page 1 to restart paging, while load-more passes null instead of a
            // page number.
            presenter.requestProducts(courseId, couponCode, selectedIds, sortType, 1)
        }

        refreshLayout.setOnLoadMoreListener {
            presenter.requestProducts(courseId, couponCode, selectedIds, sortType, null)
        }

        tv_course_choose.setOnClickListener {
            tv_course_choose.isSelected = true
            // The popup opens on the current sortType.
            CourseChoosePopupWindow.create(context as Activity, sortType).apply {
                show(it)
                selectListener = {
                    when (it) {
                        // -1 only toggles the selection state, the sort stays unchanged
                        -1 -> tv_course_choose.isSelected = !tv_course_choose.isSelected
                        else -> {
                            sortType = it
                            // Values 0 to 5 get their own label, and anything else, such as 6,
                            // shows the price-descending text.
                            tv_course_choose.text = when (sortType) {
                                0 -> "默认排序"
                                1 -> "最新升序"
                                2 -> "最新降序"
                                3 -> "销量升序"
                                4 -> "销量降序"
                                5 -> "价格升序"
                                else -> "价格降序"
                            }
                            // Any new order reloads from page 1 with the current course, coupon
                            // and category filters.
                            presenter.requestProducts(courseId, couponCode, selectedIds, sortType, 1)
                        }
                    }
                }
            }
        }
        tv_course_sort.setOnClickListener {
            // The popup gets the loaded categories and the current selection.
            CourseSortPopupWindow.create(context as Activity, categories, selectedIds).run {
                show(it)
                onConfirmListener = {
                    selectedIds.clear()
                    selectedIds.addAll(it)
                    presenter.requestProducts(courseId, couponCode, selectedIds, sortType, 1)
                }
            }
        }
    }

    override fun initView() {
        // A missing id becomes an empty string, while a missing coupon code stays null.
        courseId = arguments?.getString("Id") ?: ""

        couponCode = arguments?.getString("CouponCode")

        // Paired with detachView in onDestroyView and onDestroy.
        presenter.attachView(this)

        // Later status calls go through this nullable field, so they do nothing while it is unset.
        mLayoutStatusView = multiple

        rl_course.layoutManager = LinearLayoutManager(context)
        rl_course.adapter = mAdapter
    }

    companion object {
        fun newInstance(id: String, couponCode: String?): CourseClassifyFragment = CourseClassifyFragment().apply {
            val bundle = Bundle()
            bundle.putString("Id", id)
            bundle.putString("CouponCode", couponCode)
            arguments = bundle
        }
    }

    override fun lazyLoad() {
        // Product types are requested after the products; their categories feed the category
        // popup.
        mLayoutStatusView?.showLoading()

        presenter.requestProducts(courseId, couponCode, selectedIds, sortType, 1)
        presenter.requestProductTypes(courseId)
    }

    override fun getLayoutId(): Int = R.layout.fragment_course_classify

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun setLoadComplete() {
        // Marks the list as exhausted so no further load-more requests fire.
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more is disabled on any error, and only a network error shows the no-network state
        // without a toast.
        refreshLayout.setEnableLoadMore(false)
        when {
            errorCode == ErrorCode.NETWORK_ERROR -> {
                mLayoutStatusView?.showNoNetwork()
            }
            else -> {
                mLayoutStatusView?.showError()
                showToast(msg)
            }
        }
    }

    override fun showLoading() {}

    override fun dismissLoading() {
        // Both refresh and load-more are finished, since either one may have started the request.
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun onDestroyView() {
        // The presenter is detached before the view goes away, because its callbacks touch the
        // layout's views.
        presenter.detachView()
        super.onDestroyView()
    }
}
