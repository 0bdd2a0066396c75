/*
 * Shows whether an order's payment succeeded or failed. launch puts the order and a success flag
 * into the Intent, and initData reads them back. initView switches to the failure layout when the
 * flag is false, and initEvent wires the buttons. After success the three buttons open the order
 * list, close the screen, or open MainActivity with a ToStudyBean built from the stored productId;
 * after failure only one button is left, relabelled to open the order list.
 */
package com.welvozo.dnwx.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.bean.ToStudyBean
import com.welvozo.dnwx.ui.main.MainActivity

class PaymentStateActivity : BaseActivity() {

    /**
     * Read through the Preference delegate under key "product_id"; it is used only by the study
     * button after a successful payment.
     */
    private var productId: String by Preference("product_id", "")

    companion object {
        // Does nothing when context is null; the extra keys "DATA" and "PayType" must match the
        // ones initData reads.
        fun launch(context: Context?, order: SubmitOrderBean?, payType: Boolean) {
            if (context == null) return
            val intent = Intent(context, PaymentStateActivity::class.java)
            intent.putExtra("DATA", order) // 订单数据
            intent.putExtra("PayType", payType) // 支付成功或者失败的状态
            context?.startActivity(intent)
        }
    }

    private var order: SubmitOrderBean? = null
    private var paySuccess = false

    override fun initData() {
        // If the extra is absent, order stays null and initView leaves the price text as the
        // layout sets it.
        intent?.getSerializableExtra("DATA")?.let {
            order = it as SubmitOrderBean
        }
        // A missing "PayType" extra falls back to false, which shows the failure layout.
        paySuccess = intent.getBooleanExtra("PayType",false)
    }

    override fun start() {}

    override fun layoutId(): Int {
        return R.layout.activity_payment_state
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "支付状态"
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.config.init(this)
        StatusBarHelper.config.setToolbar(this, findViewById(R.id.toolbar))
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        order?.let { findViewById<AppCompatTextView>(R.id.tv_price).text = "￥${it.amount}" }
        // Only the failure case changes the views; the success state is the layout as inflated.
        if (!paySuccess){
            findViewById<AppCompatImageView>(R.id.order_state_img).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_payment_fail))
            findViewById<AppCompatTextView>(R.id.tv_order_state).text = "订单支付失败"
            findViewById<AppCompatTextView>(R.id.tv_order_tip).text = "订单支付失败，有需要请联系客服~"
            findViewById<AppCompatTextView>(R.id.btn_see_order).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.btn_shopping).visibility = View.GONE
            findViewById<TextView>(R.id.btn_study).text = "查看订单"
        }
    }

    override fun initEvent() {
        findViewById<AppCompatTextView>(R.id.btn_see_order).setOnClickListener {
            OrderActivity.launch(this)
            finish()
        }
        findViewById<AppCompatTextView>(R.id.btn_shopping).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_study).setOnClickListener {
            // After a failure this button reads "查看订单" and opens the order list; after success it
            // opens MainActivity with the stored productId. Either way the screen then finishes.
            if (!paySuccess){
                OrderActivity.launch(this)
            }else{
                MainActivity.start(this, 2, ToStudyBean(productId,""), true)
            }
            finish()
        }
    }

}
