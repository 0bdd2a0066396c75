/*
 * Shows one order and lets the user cancel it, pay for it or go study it. initData reads the order
 * id from the intent and attaches the presenter. start asks the presenter to load that order, and
 * showOrderDetail then fills in the state, the buttons, the item list and the prices. The cancel
 * popup sends a JSON cancel request, and showOrderCancelled hides all three action buttons.
 * onDestroy detaches the presenter.
 */
package com.welvozo.dnwx.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OrderDetailBean
import com.welvozo.dnwx.bean.OrderItemList
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.bean.ToStudyBean
import com.welvozo.dnwx.feature.order.mvp.contract.OrderDetailContract
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.order.adapter.OrderDetailAdapter
import com.welvozo.dnwx.ui.order.mvp.presenter.OrderDetailPresenter
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.welvozo.dnwx.view.popwindow.CancelOrderPopupWindow

import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity(), OrderDetailContract.OrderDetailView {
    override fun layoutId(): Int = R.layout.activity_order_detail

    // Stays empty until initData reads the "ID" extra. If the extra is missing, start sends this
    // empty id to the presenter.
    private var orderId = ""
    private var orderItems = arrayListOf<OrderItemList>()
    // The adapter wraps orderItems itself, so showOrderDetail refills that list in place and
    // notifies the adapter instead of replacing it.
    private val mAdapter by lazy { OrderDetailAdapter(this, orderItems) }
    // Stays null until the first showOrderDetail. The pay and study handlers fall back to empty
    // strings, 0f or a null study target while it is null.
    private var orderDetail: OrderDetailBean? = null
    private val presenter: OrderDetailPresenter by lazy { OrderDetailPresenter() }
    // Delegates to Preference under the key "product_id", so the value set in the pay handler is
    // stored outside this activity.
    private var productId by Preference("product_id", "")

    companion object {
        // Puts the id under "ID", the same key initData reads. A null context starts nothing.
        fun start30(context: Context?, id: String){
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("ID", id)
            context?.startActivity(intent)
        }
    }

    override fun initToolBar() {
        titleName.text = "订单详情"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.transparentStatusBar(this)
        StatusBarHelper.setToolbarPadding(this, toolbar)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The error, loading and content calls below all go through mLayoutStatusView, so it must
        // be set here.
        mLayoutStatusView = multiple
        rl_order_detail.layoutManager = LinearLayoutManager(this)
        rl_order_detail.adapter = mAdapter
    }

    override fun initEvent() {
        btn_cancel.setOnClickListener {
            CancelOrderPopupWindow.create(this).apply {
                show(it, Gravity.BOTTOM, 0, 0)
                // Receives the remark from the popup and sends order_id and remark as one JSON
                // string.
                cancelListener = {
                    showLoadingDialog()
                    val paramsMap = hashMapOf<String, Any>()
                    paramsMap["order_id"] = orderId
                    paramsMap["remark"] = it
                    presenter.requestCancelOrder(JsonUtils.toJson(paramsMap))
                }
            }
        }
        btn_play.setOnClickListener {
            // Saves the first item's product id, then opens payment with the order's id, number
            // and real price, or "", "" and 0f if no order has loaded.
            productId = orderDetail?.items?.get(0)?.product_id ?: ""
            PaymentOrderActivity.launch(this, SubmitOrderBean(orderDetail?.id ?: "", orderDetail?.no ?: "", orderDetail?.real_price ?: 0f))
        }
        btn_study.setOnClickListener {
            // Opens MainActivity with 2 and a ToStudyBean for the first item's product id. It
            // passes null if there is no order or that id is null.
            MainActivity.start(this, 2, orderDetail?.items?.get(0)?.product_id?.let { ToStudyBean(it, "") })
        }
        mAdapter.onItemClickListener = {
            ProductDetailActivity.launch(this, it.product_id)
        }
    }

    override fun initData() {
        orderId = intent.getStringExtra("ID") ?: ""
        presenter.attachView(this)
    }

    override fun showLoading() {

    }

    override fun showOrderCancelled() {
        tv_order_state.text = "已取消"
        tv_order_tip.text = "已取消，快去选购吧"
        btn_cancel.visibility = View.GONE
        btn_study.visibility = View.GONE
        btn_play.visibility = View.GONE
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows the no-network view; any other code shows the generic error view.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else mLayoutStatusView?.showError()
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.loadOrderDetail(orderId)
    }

    @SuppressLint("SetTextI18n")
    override fun showOrderDetail(bean: OrderDetailBean) {
        orderDetail = bean
        // State 0 (awaiting payment) shows cancel and pay, and 1 (paid) shows only study. States 2
        // and 3 hide all buttons and the bottom bar. Any other state leaves the views as they
        // were.
        when (bean.state) {
            0 -> {
                tv_order_state.text = "待付款"
                tv_order_tip.text = "请尽快完成支付哦！"
                btn_cancel.visibility = View.VISIBLE
                btn_study.visibility = View.GONE
                btn_play.visibility = View.VISIBLE
            }
            1 -> {
                tv_order_state.text = "已支付"
                tv_order_tip.text = "已成功购买，快去学习吧"
                btn_cancel.visibility = View.GONE
                btn_study.visibility = View.VISIBLE
                btn_play.visibility = View.GONE
            }
            2 -> {
                tv_order_state.text = "已退款"
                tv_order_tip.text = "已退款，快去选购吧"
                btn_cancel.visibility = View.GONE
                btn_study.visibility = View.GONE
                btn_play.visibility = View.GONE
                bottom_view.visibility = View.GONE
            }
            3 -> {
                tv_order_state.text = "已取消"
                tv_order_tip.text = "已取消，快去选购吧"
                btn_cancel.visibility = View.GONE
                btn_study.visibility = View.GONE
                btn_play.visibility = View.GONE
                bottom_view.visibility = View.GONE
            }
        }
        orderItems.clear()
        // bean.items must be non-null, or the !! throws before any other field is filled in.
        orderItems.addAll(bean.items!!)
        mAdapter.notifyDataSetChanged()

        tv_order_code.text = bean.no
        tv_order_time.text = bean.submit_time
        tv_order_remark.text = bean.remark
        // A real price of 0f always shows the paid text. Otherwise paytype is used if it is
        // non-null and either non-empty or the state is 3. For example, 9.9f with an empty paytype
        // in state 0 shows the unpaid text, but in state 3 it shows empty text.
        tv_pay_type.text = if (bean.real_price == 0f) {
            "已付款"
        } else {
            if (bean.paytype != null && (bean.paytype!!.isNotEmpty() || bean.state == 3)) bean.paytype
            else "未付款"
        }
        // Prices are Floats placed into a string template, so 9.9f shows as "￥9.9" and 10f as
        // "￥10.0".
        tv_order_oprice.text = "￥${bean.original_price}"
        tv_order_discount.text = "-￥${bean.discounts_price}"
        tv_order_price.text = "￥${bean.real_price}"
    }
}
