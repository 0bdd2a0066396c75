/*
 * Shows the outcome of a WeChat payment on the shared payment-state layout. The SDK delivers the
 * result to onResp through handleIntent, called in start or onNewIntent. onResp configures the
 * screen by error code. Code 0 keeps the layout's default texts and wires the three buttons. Codes
 * -1 and -2 switch to a failure message with one button leading to the order list. productId comes
 * from preferences and is what the study button hands to MainActivity.
 */
package com.welvozo.dnwx.wxapi

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.MyApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ToStudyBean
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.order.activity.OrderActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.android.synthetic.main.activity_payment_state.*

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {


    // This is a delegated preference under "product_id", defaulting to an empty string. It is read
    // when the study button is clicked.
    private var productId by Preference("product_id", "")

    override fun initView() {
        // The price row stays hidden on this result screen.
        tv_price.visibility = View.GONE

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        MyApplication.wxapi.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }


    override fun onResp(baseResp: BaseResp) {
        when (baseResp.errCode) {
            // Only listeners are set for success. Any code other than 0, -1 or -2 leaves the
            // buttons without listeners.
            0 -> {
                btn_see_order.setOnClickListener {
                    OrderActivity.launch(this)
                    finish()
                }
                btn_shopping.setOnClickListener {
                    finish()
                }
                btn_study.setOnClickListener {
                    MainActivity.start(this, 2, ToStudyBean(productId, ""), true)
                    finish()
                }
            }
            -1, -2 -> {

                order_state_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_payment_fail))
                tv_order_state.text = "订单支付失败"
                tv_order_tip.text = "订单支付失败，有需要请联系客服~"
                btn_see_order.visibility = View.GONE
                btn_shopping.visibility = View.GONE
                // The study button is reused as the only remaining action, leading to the order
                // list.
                btn_study.text = "查看订单"
                btn_study.setOnClickListener {
                    OrderActivity.launch(this)
                    finish()
                }

                // Only -1 also shows a configuration toast. For -2 the failure screen is shown
                // without it.
                if (baseResp.errCode == -1) {
                    ToastUtils.showLong("配置有问题，请联系管理员")
                }
            }
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_payment_state
    }

    override fun initEvent() {

    }


    override fun initToolBar() {
        titleName.text = "支付状态"

        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.initStatusBar(this)
        StatusBarHelper.fitToolbar(this, toolbar)
    }

    override fun start() {
        MyApplication.wxapi.handleIntent(intent, this)
    }
}
