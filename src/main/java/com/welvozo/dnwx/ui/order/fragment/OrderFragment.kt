/*
 * Shows one tab of orders, filtered by a type read from the fragment arguments, and loads them
 * through OrderPresenter. The presenter pushes results back through the OrderListView callbacks.
 * Refresh and onResume request page 1, and showOrder replaces the list. Load-more passes a null
 * page, and showOrderUpdate appends to the list. Row actions open a cancel popup, go to study or
 * start payment, and a successful cancel reloads page 1. Tab counts are sent to the hosting
 * OrderActivity, so the fragment must live there. The presenter is attached in initView and
 * detached on teardown.
 */
package com.welvozo.dnwx.ui.order.fragment

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.classic.common.MultipleStatusView
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OrderBean
import com.welvozo.dnwx.bean.OrderList
import com.welvozo.dnwx.bean.OrderStateCount
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.bean.ToStudyBean
import com.welvozo.dnwx.feature.order.mvp.contract.OrderListContract
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.order.activity.OrderActivity
import com.welvozo.dnwx.ui.order.activity.PaymentOrderActivity
import com.welvozo.dnwx.ui.order.adapter.OrderAdapter
import com.welvozo.dnwx.ui.order.mvp.presenter.OrderPresenter
import com.welvozo.dnwx.view.popwindow.CancelOrderPopupWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class OrderFragment : BaseFragment(), OrderListContract.OrderListView {


    /**
     * After initView this is null when the fragment has no arguments. A Bundle without the "Type"
     * key yields 0, which is TYPE_ALL.
     */
    private var orderType: Int? = TYPE_UNSPECIFIED

    /**
     * This list is shared with mAdapter. Each callback that changes it then notifies the adapter.
     */
    private val orders = ArrayList<OrderList>()
    private val mAdapter: OrderAdapter by lazy {
        OrderAdapter(context, orders)
    }

    private val presenter: OrderPresenter by lazy { OrderPresenter() }

    private var productId by Preference("product_id", "")

    override fun initView() {
        orderType = arguments?.getInt("Type")
        // an unspecified type loads the orders without a type filter
        if (orderType == TYPE_UNSPECIFIED) {
            orderType = null
        }

        // The presenter is attached before any load, because loads start later from onResume and
        // the refresh listeners.
        presenter.attachView(this)
        mLayoutStatusView = requireView().findViewById<MultipleStatusView>(R.id.multiple)
        requireView().findViewById<RecyclerView>(R.id.rl_order).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rl_order).adapter = mAdapter

    }

    override fun lazyLoad() {
        // This only shows the loading state, since the request itself is issued in onResume.
        mLayoutStatusView?.showLoading()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initEvent() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { presenter.loadOrders(orderType, 1) }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener { presenter.loadOrders(orderType, null) }

        // Type 1 cancels, 2 opens study and 3 pays, and other values are ignored. Types 2 and 3
        // read items[0], so they need an order with at least one item.
        mAdapter.onItemActionListener = { type, item ->
            when (type) {
                1 -> {
                    CancelOrderPopupWindow.create(activity as Activity).run {
                        show(
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),
                            Gravity.BOTTOM,
                            0,
                            0
                        )

                        // Receives the remark from the popup and sends it with order_id as a JSON
                        // body. The loading dialog stays up until dismissLoading runs.
                        cancelListener = {
                            showLoadingDialog()
                            presenter.requestCancelOrder(
                                JsonUtils.encode(
                                    hashMapOf<String, Any>(
                                        Pair("order_id", item.order_id),
                                        Pair("remark", it)
                                    )
                                )
                            )
                        }
                    }
                }

                2 -> {
                    // Passes 2 and a ToStudyBean built from the first item's product id with an
                    // empty second field.
                    MainActivity.start(
                        context,
                        2,
                        ToStudyBean(item.items[0].product_id, "")
                    )
                }

                3 -> {
                    // The first item's product id is stored in the shared preference before the
                    // payment screen opens.
                    productId = item.items[0].product_id
                    PaymentOrderActivity.launch(
                        context,
                        SubmitOrderBean(
                            item.order_id,
                            item.order_no,
                            item.rprice.toFloat()
                        )
                    )
                }
            }
        }
    }

    /**
     * Left empty because lazyLoad sets the status view's loading state and the cancel flow shows
     * its own dialog.
     */
    override fun showLoading() {

    }

    /**
     * Ends every pending UI state at once: the content view is shown, and the cancel dialog,
     * refresh and load-more are all finished.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * Reloads from page 1 so the list and tab counts reflect the cancelled order.
     */
    override fun showOrderCancelled() {
        ToastUtils.showSuccessToast("取消成功")
        presenter.loadOrders(orderType, 1)
    }

    override fun showOrder(bean: OrderBean) {
        // The host is cast to OrderActivity, so any other host throws ClassCastException.
        bean.state_count_info?.let { (activity as OrderActivity).updateTabTitles(it) }
        // Load-more is re-enabled here because showOrderStateCount and showError turn it off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        orders.clear()
        bean.orders?.let { orders.addAll(it) }
        mAdapter.notifyDataSetChanged()
    }

    override fun showOrderUpdate(bean: OrderBean) {
        val start = orders.size
        bean.orders?.let { orders.addAll(it) }
        // Only the new range is notified. For example, 10 rows plus 5 new ones inserts at 10 with
        // a count of 5, and a null page inserts 0.
        mAdapter.notifyItemRangeInserted(start, orders.size - start)
    }

    override fun showOrderStateCount(count: OrderStateCount?) {
        // Used for the empty result: load-more is disabled and the empty view is shown, and tab
        // counts are still updated when present.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
        count?.let { (activity as OrderActivity).updateTabTitles(it) }
    }

    override fun setLoadComplete() {
        // Finishes load-more and marks the list as having no more data.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
    }

    override fun showError(msg: String, errorCode: Int) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // ERROR_1004 shows the no-network view with no toast. Any other code shows the error view
        // and toasts the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showErrorToast(msg)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on every resume, including the first one and each return from the payment
        // screen.
        presenter.loadOrders(orderType, 1)
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // detachView is also called in onDestroyView, so it can run twice for one fragment.
        presenter.detachView()
    }

    companion object {
        const val TYPE_UNSPECIFIED = -1

        /**
         * These values are passed as the "Type" argument and then on to loadOrders. Only
         * TYPE_UNSPECIFIED is changed before use.
         */
        const val TYPE_ALL = 0

        const val TYPE_UNPAID = 1

        const val TYPE_TO_STUDY = 2

        const val TYPE_PAYING = 3

        fun newInstance(type: Int): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            // Stored under "Type", the key that initView reads.
            bundle.putInt("Type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
