/*
 * Shows an order passed in through launch and lets the user pay it with one of the payment ways
 * that the presenter loads. start asks the presenter for the "PayWay" dictionary, and
 * showDictionaries turns each known value into a radio button whose selection sets payType.
 * Tapping pay sends order_id and payType to the presenter. Its showPayInfo callback passes the
 * returned body either to the Alipay SDK on a worker thread or to WeChatHelper. The Alipay outcome
 * comes back through payHandler and opens PaymentStateActivity, and both the back key and the
 * toolbar ask for confirmation before leaving.
 */
package com.welvozo.dnwx.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.alipay.sdk.app.PayTask
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.PayInfoBean
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.bean.WeChatPayBean
import com.welvozo.dnwx.feature.order.mvp.contract.PaymentContract
import com.welvozo.dnwx.ui.order.mvp.presenter.PaymentOrderPresenter
import com.welvozo.dnwx.wxapi.WeChatHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_payment_order.*

class PaymentOrderActivity : BaseActivity(), PaymentContract.PaymentView {
    // Read from the "DATA" extra in initData. If that extra is missing it stays null, so initView
    // fills in nothing and order_id is sent as an empty string.
    private var submitOrder: SubmitOrderBean? = null
    // 0 means nothing is chosen. The radio listener sets 23 for value 1301 and 12 for 1302, and
    // showPayInfo switches on these same two numbers, so changing one side means changing the
    // other.
    private var payType = 0
    // Message.what tag that payHandler matches; it acts only on messages posted with this value.
    private val payResultWhat = 1
    // Bound to the thread that creates the activity, so the Alipay result posted from the worker
    // thread is handled on that thread before the screen is switched.
    private val payHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payResultWhat) {
                @Suppress("UNCHECKED_CAST")
                val result = msg.obj as Map<String, String>
                if (result["resultStatus"] == "9000") {
                    PaymentStateActivity.launch(this@PaymentOrderActivity, submitOrder, true)
                    finish()
                } else {
                    PaymentStateActivity.launch(this@PaymentOrderActivity, submitOrder, false)
                    finish()
                }
            }
        }
    }

    private val presenter by lazy { PaymentOrderPresenter() }

      override fun initData(){
        if (intent.getSerializableExtra("DATA") != null) {
            submitOrder = intent.getSerializableExtra("DATA") as SubmitOrderBean
        }
        // Attached here, before start calls into the presenter.
        presenter.attachView(this)
    }

      @SuppressLint("SetTextI18n")
      override fun initView(){
        // Points the base class's status view at the multiple layout, so the loading, error and
        // content calls below act on it.
        mLayoutStatusView = multiple
        submitOrder?.let {
            tv_order_code.text = it.order_no
            tv_order_price.text = "￥${it.amount}"
            tv_order_amount.text = "￥${it.amount}"
        }
    }

     override fun initEvent(){
        // radio ids are the dictionary values: 1301 WeChat, 1302 Alipay
        radio_group.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                1301 -> {
                    payType = 23
                }
                1302 -> {
                    payType = 12
                }
            }
        }

        // No request is sent until a radio button is checked. The loading dialog opened here is
        // closed by dismissLoading.
        tv_payment.setOnClickListener {
            if (payType == 0) {
                ToastUtils.show("请选择支付方式")
            } else {
                showLoadingDialog()
                val paramsMap = hashMapOf<String, Any>()
                paramsMap["order_id"] = submitOrder?.order_id ?: ""
                paramsMap["pay_category"] = payType
                // Nulls are dropped when the map is serialized to JSON. The answer arrives in
                // showPayInfo or showError.
                presenter.requestPayInfo(JsonUtils.toJsonWithoutNull(paramsMap))
            }
        }
    }

      override fun initToolBar(){
        titleName.text = "支付订单"
        // Uses the same confirmation dialog as onKeyDown, so leaving by the toolbar or by the back
        // key both need a confirm.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseDialog.show(supportFragmentManager, "您的订单暂未支付\n是否现在退出").setOnConfirmListener {
                    finish()
                }
            }
        })



        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.fitToolbar(this, toolbar)
    }

    override fun start() {
        // Stays in the loading state until dismissLoading or showError replaces it.
        mLayoutStatusView?.showLoading()
        presenter.loadDictionaries("PayWay")
    }

    override fun showLoading() {

    }

    // Closes both the payment dialog and the status-view loading, so it serves after either
    // request.
    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows the no-network view without a toast; every other code shows the error
        // view and the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    override fun showPayResult(msg: String, code: Int) {
        ToastUtils.show(msg)
    }

    override fun showPayInfo(bean: PayInfoBean) {
        when (payType) {
            12 -> {
                Thread(Runnable {
                    // payV2 blocks until the Alipay flow ends, which is why it runs on its own
                    // thread and hands the result back through payHandler.
                    val result = PayTask(this@PaymentOrderActivity).payV2(bean.body, true)
                    val msg = Message()
                    msg.what = payResultWhat
                    msg.obj = result
                    payHandler.sendMessage(msg)
                }).start()
            }
            23 -> {
                // The body is JSON that is parsed into WeChatPayBean. Nothing in this class reacts
                // to the WeChat outcome.
                val weChatPayBean = Gson().fromJson(bean.body, WeChatPayBean::class.java)
                WeChatHelper.sendPay(this@PaymentOrderActivity, weChatPayBean)
            }
        }
    }

    // Only values 1301 and 1302 produce buttons, and other values are ignored. Each button's id is
    // set to its dictionary value, so the checkId in initEvent equals that value.
    override fun showDictionaries(bean: List<DictionaryBean>) {
        bean.forEach {
            when (it.value) {
                1301 -> {
                    val radioButton = RadioButton(this@PaymentOrderActivity)
                    radioButton.id = it.value
                    radioButton.setBackgroundColor(Color.WHITE)
                    val drawableLeft = ContextCompat.getDrawable(this@PaymentOrderActivity, R.drawable.ic_play_wx)
                    // setCompoundDrawables draws only within the bounds it is given, so each
                    // drawable is sized to its minimum width and height here.
                    drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
                    val drawableRight = ContextCompat.getDrawable(this@PaymentOrderActivity, R.drawable.selector_payment_checkbox)
                    drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                    radioButton.setCompoundDrawables(drawableLeft, null, drawableRight, null)
                    // Removes the standard radio circle, so the right-hand selector drawable shows
                    // the checked state instead.
                    radioButton.buttonDrawable = null
                    radioButton.setPadding(30, 30, 30, 30)
                    radioButton.compoundDrawablePadding = 24
                    radioButton.text = "微信"
                    radioButton.setTextColor(ContextCompat.getColor(this@PaymentOrderActivity, R.color.colorPrimaryText))
                    radioButton.textSize = 16f
                    radio_group.addView(radioButton, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                }
                1302 -> {
                    val radioButton = RadioButton(this@PaymentOrderActivity)
                    radioButton.id = it.value
                    radioButton.setBackgroundColor(Color.WHITE)
                    val drawableLeft = ContextCompat.getDrawable(this@PaymentOrderActivity, R.drawable.ic_play_zfb)
                    drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
                    val drawableRight = ContextCompat.getDrawable(this@PaymentOrderActivity, R.drawable.selector_payment_checkbox)
                    drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                    radioButton.setCompoundDrawables(drawableLeft, null, drawableRight, null)
                    radioButton.buttonDrawable = null
                    radioButton.setPadding(30, 30, 30, 30)
                    radioButton.compoundDrawablePadding = 24
                    radioButton.text = "支付宝"
                    radioButton.setTextColor(ContextCompat.getColor(this@PaymentOrderActivity, R.color.colorPrimaryText))
                    radioButton.textSize = 16f
                    radio_group.addView(radioButton, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
    }

    override fun layoutId() = R.layout.activity_payment_order

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseDialog.show(supportFragmentManager, "您的订单暂未支付\n是否现在退出").setOnConfirmListener {
                finish()
            }
            // Returning true consumes the back press, so the activity stays open unless the dialog
            // is confirmed.
            return true

        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Puts data into the Serializable extra "DATA", the key that initData reads. If context is
         * null, the start call does nothing.
         */
        fun launch(context: Context?, data: SubmitOrderBean) {
            val intent = Intent(context, PaymentOrderActivity::class.java)
            intent.run {
               putExtra("DATA",data)
            }
            context?.startActivity(intent)
        }
    }
}
