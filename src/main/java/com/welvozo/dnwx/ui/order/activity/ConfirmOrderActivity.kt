/*
 * Runs a checkout screen that previews an order for the given product ids and optional coupon,
 * lets the user open a coupon picker, and submits the order. start() sends the preview request.
 * showOrderPreview refills the product list, the coupon list and the price labels. A new intent
 * carrying CouponCode stores the code and runs the preview again. Submitting sends the ids, coupon
 * and memo. showSubmitResult records the first product id, opens either payment or the payment
 * result, and closes this screen. The presenter is attached in initData and detached in onDestroy.
 */
package com.welvozo.dnwx.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.bean.CouponList
import com.welvozo.dnwx.bean.OrderPreviewBean
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.feature.order.mvp.contract.OrderConfirmContract
import com.welvozo.dnwx.ui.order.adapter.ConfirmOrderAdapter
import com.welvozo.dnwx.ui.order.mvp.presenter.ConfirmOrderPresenter

class ConfirmOrderActivity : BaseActivity(), OrderConfirmContract.OrderConfirmView {

    /**
     * This is null when the screen is opened through startWithCoupon, which puts no ProductIds
     * extra; requests then send an empty ids list.
     */
    private var productIds: List<String>? = null
    /**
     * An empty string means no coupon; both preview and submit add coupon_code only when this is
     * non-empty.
     */
    private var couponCode = ""

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val cartProducts = arrayListOf<CartBean>()
    private val mAdapter by lazy { ConfirmOrderAdapter(this, cartProducts) }
    /**
     * This is refilled on each preview; while it is empty, the coupon rows only show a toast.
     */
    private val coupons = arrayListOf<CouponList>() //优惠券信息
    private val presenter: ConfirmOrderPresenter by lazy { ConfirmOrderPresenter() }

    /**
     * This is backed by a Preference under the key product_id, so the value written in
     * showSubmitResult persists after this screen closes.
     */
    private var productId: String by Preference("product_id", "")

    override fun layoutId(): Int = R.layout.activity_confirm_order

    override fun initData() {
        productIds = intent.getStringArrayListExtra("ProductIds")
        couponCode = intent.getStringExtra("CouponCode") ?: ""

        presenter.attachView(this)

        mLayoutStatusView = findViewById(R.id.multiple)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rl_confirm_order).run {
            layoutManager = LinearLayoutManager(this@ConfirmOrderActivity)
            adapter = mAdapter
        }
    }

    override fun initEvent() {
        //提交订单
        findViewById<AppCompatTextView>(R.id.tv_submit_order).setOnClickListener {
            showLoadingDialog()
            val commitOrderParams = hashMapOf<String, Any>()
            // The ids and coupon rules mirror start(), so the order submitted matches the one
            // previewed; memo is sent even when empty.
            commitOrderParams["ids"] = productIds ?: arrayListOf<String>()

            if (couponCode.isNotEmpty())
                commitOrderParams["coupon_code"] = couponCode
            commitOrderParams["memo"] = findViewById<AppCompatEditText>(R.id.edit_message).text.toString()
            presenter.submitOrder(JsonUtils.encoder.encode(commitOrderParams))
        }

        //点击跳转优惠券列表
        findViewById<LinearLayout>(R.id.coupon_ly).setOnClickListener {
            // Both coupon rows do the same thing and hand the picker the coupons from the latest
            // preview.
            if (coupons.isNotEmpty()) {
                OrderCouponActivity.launch(this, coupons)
            } else {
                ToastUtils.toaster.show("无可用的优惠券")
            }
        }
        findViewById<LinearLayout>(R.id.coupon_ly1).setOnClickListener {
            if (coupons.isNotEmpty()) {
                OrderCouponActivity.launch(this, coupons)
            } else {
                ToastUtils.toaster.show("无可用的优惠券")
            }
        }
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "确认订单"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        StatusBarHelper.config.setup(this)
        StatusBarHelper.config.setupToolbar(this, findViewById(R.id.toolbar))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only an intent that carries CouponCode reruns the preview; the label shows the new code
        // at once, before the preview returns.
        intent?.getStringExtra("CouponCode")?.run {
            couponCode = this
            start()
            findViewById<TextView>(R.id.tv_coupon_code).text = couponCode
        }
    }

    override fun start() {
        // The status view stays in loading until dismissLoading calls showContent.
        mLayoutStatusView?.showLoading()
        val previewParams = hashMapOf<String, Any>()
        previewParams["ids"] = productIds ?: arrayListOf<String>()
        if (couponCode.isNotEmpty())
            previewParams["coupon_code"] = couponCode
        presenter.previewOrder(JsonUtils.encoder.encode(previewParams))
    }

    @SuppressLint("SetTextI18n")
    override fun showOrderPreview(bean: OrderPreviewBean) {
        //刷新列表
        cartProducts.clear()
        cartProducts.addAll(bean.products)
        mAdapter.notifyDataSetChanged()

        //优惠券
        coupons.clear()
        coupons.addAll(bean.coupouns)

        //金额预览
        findViewById<AppCompatTextView>(R.id.tv_order_oprice).text = "￥${bean.amount}"
        // The discount is shown as negative with a trailing arrow; for coupon_money 5 the text is
        // -￥5, a tab and >.
        findViewById<AppCompatTextView>(R.id.tv_coupon_price).text =
            "-￥${bean.coupon_money}\t>"
        findViewById<AppCompatTextView>(R.id.tv_order_sprice).text =
            "￥${bean.real_money}"
        findViewById<AppCompatTextView>(R.id.tv_real_money).text =
            "￥${bean.real_money}"
    }

    override fun showError(msg: String, errorCode: Int) {
        // Code 1000 only shows a toast and keeps the current content. ERROR_1004 switches to the
        // no-network state without a toast. Any other code shows the error state and a toast.
        when (errorCode) {
            1000 -> ToastUtils.toaster.show(msg)

            ErrorCode.ERROR_1004 -> mLayoutStatusView?.showNoNetwork()

            else -> {
                mLayoutStatusView?.showError()
                ToastUtils.toaster.show(msg)
            }
        }
    }

    /**
     * This is left empty because loading is started elsewhere, by start() for the status view and
     * by the submit click for the dialog.
     */
    override fun showLoading() {}

    /**
     * Both loading forms close together: the status view's loading and the submit dialog.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun showSubmitResult(bean: SubmitOrderBean) {
        //记录第一个商品id
        if (productIds != null) {
            // Only the first id is stored; for ids [a, b] the preference receives a.
            productId = productIds?.get(0) ?: ""
        }

        //判断是需要跳转支付结果页面还是支付页面
        if (bean.amount == 0.0f) {
            // 支付结果
            PaymentStateActivity.launch(this, bean, true)
        } else {
            PaymentOrderActivity.launch(this, bean)
        }
        // Finishing removes this screen, so going back from the next page does not return to an
        // already submitted order.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        productIds = null
        // This pairs with attachView in initData.
        presenter.detachView()
    }

    companion object Starter {
        /**
         * 通过商品id进来的
         */
        fun startWithProducts(context: Context?, productIds: ArrayList<String>, couponCode: String = "") {
            // Extras are read back in initData, where ProductIds is a string list and an empty
            // CouponCode means no coupon.
            val intent = Intent(context, ConfirmOrderActivity::class.java)
            intent.putExtra("ProductIds", productIds)
            intent.putExtra("CouponCode", couponCode)
            context?.startActivity(intent)
        }

        /**
         * 通过优惠券code 进来的
         */
        fun startWithCoupon(context: Context?, couponCode: String = "") {
            // No ProductIds extra is put here, so productIds stays null and the preview sends an
            // empty ids list with only the coupon.
            val intent = Intent(context, ConfirmOrderActivity::class.java)
            intent.putExtra("CouponCode", couponCode)
            context?.startActivity(intent)
        }

    }
}
