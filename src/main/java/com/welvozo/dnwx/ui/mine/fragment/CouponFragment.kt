/*
 * Shows a paged list of coupons for the state passed in through the fragment arguments, fetching
 * pages through CouponPresenter and rendering them with CouponAdapter. initView reads the state
 * and attaches the presenter, then lazyLoad asks for page 1. Pull-to-refresh requests page 1
 * again, while load-more passes null for the page. The presenter answers through the View2
 * callbacks to replace, append, mark empty or report errors. The coupons list is handed to the
 * adapter, and each update changes it and then notifies the adapter.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CouponList
import com.welvozo.dnwx.ui.home.activity.ProductClassIfyActivity
import com.welvozo.dnwx.ui.mine.contract.CouponContract
import com.welvozo.dnwx.ui.mine.adapter.CouponAdapter
import com.welvozo.dnwx.ui.mine.mvp.presenter.CouponPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_coupon.*

class CouponFragment : BaseFragment(), CouponContract.View2 {
    companion object {
        const val STATE_ALL: Int = 0
        const val STATE_UNUSED: Int = 1
        const val STATE_USED: Int = 2
        const val STATE_EXPIRED = 3
        fun newInstance(state: Int): CouponFragment {
            val fragment = CouponFragment()
            val bundle = Bundle()
            // The "State" key must match the one initView reads back.
            bundle.putInt("State", state)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var state: Int = 0
    private val coupons = arrayListOf<CouponList>()
    private val mAdapter by lazy {
        CouponAdapter(context, coupons)
    }
    private val presenter by lazy { CouponPresenter() }
    override fun getLayoutId() = R.layout.fragment_coupon

    override fun initView() {
        // With no arguments the state falls back to STATE_ALL (0).
        state = arguments?.getInt("State") ?: STATE_ALL
        // Attached here so the presenter has a view before lazyLoad's first request, and detached
        // again in onDestroy.
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_coupon.layoutManager = LinearLayoutManager(context)
        rl_coupon.adapter = mAdapter
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestCouponList(state, 1)
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter.requestCouponList(state, 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                presenter.requestCouponList(state, null)
            }
        })
        mAdapter.setItemClickListener {
            // Tapping a coupon opens the product list with that coupon's code.
            ProductClassIfyActivity.launch(context, "boutique_course", it.code)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        // Both gestures are finished because this callback does not know which of them started the
        // request.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun showLoading() {

    }

    override fun showCouponList(bean: List<CouponList>) {
        // A successful page-1 load turns load-more back on after showError or freshEmpty switched
        // it off.
        refreshLayout.setEnableLoadMore(true)
        coupons.clear()
        coupons.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // network failures get their own status view, other errors also show a toast
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<CouponList>) {
        // The insert position is read before appending, so 10 existing rows plus 5 new ones notify
        // positions 10 to 14.
        val start = mAdapter.data.size
        coupons.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

}
