/*
 * Drives the first step of password recovery: it loads an image captcha, asks the presenter to
 * send an SMS code once the phone number and captcha text are filled in, then passes the phone and
 * SMS code to verifyImgCode and opens the password-change screen on success. The presenter is
 * attached in initData and answers through the ImgCodeView callbacks. showImgCode stores the
 * captcha key that sendSms later sends back, showMessage starts the 60-second resend countdown,
 * and showSendResult hands the phone number on. onDestroy detaches the presenter and cancels the
 * timer.
 */
package com.welvozo.dnwx.ui.login.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.app.utils.ImageLoader
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.login.contract.ImgCodeContract
import com.welvozo.dnwx.ui.login.mvp.presenter.ForgetPasswordPresenter
import kotlinx.android.synthetic.main.activity_forget_password.*

import java.util.regex.Pattern

class ForgetPasswordActivity : BaseActivity(), ImgCodeContract.ImgCodeView {
    /**
     * Set on each timer tick and cleared in onFinish, so a second send success during the
     * countdown does not restart it.
     */
    private var countingDown = false
    private val presenter by lazy { ForgetPasswordPresenter() }
    /**
     * Key of the captcha image currently shown; it is replaced on each refresh, so the typed text
     * must match the latest image.
     */
    private var captchaKey = ""

    override fun layoutId(): Int {
        return R.layout.activity_forget_password
    }

    override fun initView() {
        mLayoutStatusView = multiple
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.fetchImgCode()
    }
    override fun showMessage(msg: String) {
        ToastUtils.showToast("已将验证码发送至手机")
        if (!countingDown) {
            countDownTimer.start()
        }
    }
    override fun initToolBar() {
        titleName.text = "忘记密码"
        toolbar.setNavigationOnClickListener { //返回键
            this@ForgetPasswordActivity.finish()
        }
        //设置ToolBar
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.adjustToolbar(this, toolbar)
    }

    override fun initEvent() {
        code_img.setOnClickListener {
            showLoadingDialog()
            presenter.fetchImgCode()
        }

        btn_code.setOnClickListener {
            //发送手机验证码
            if (edt_phone.text.toString().length != 11) {
                ToastUtils.showToast( "请输入正确手机号")
            } else if (edit_img_code.text.isEmpty()) {
                ToastUtils.showToast( "请输入图形验证码")
            } else {
                val activity = this@ForgetPasswordActivity
                if (edt_phone.text.toString().trim().isValidPhone()) {
                    showLoadingDialog()
                    presenter.sendSms(
                        phone = edt_phone.text.toString().trim(),
                        code = edit_img_code.text.toString(),
                        key = activity.captchaKey
                    )
                } else {
                    ToastUtils.showToast("请输入正确手机号")
                }
            }
        }

        //下一步
        btn_next_step.setOnClickListener {
            when {
                edt_phone.text.toString().length != 11 -> ToastUtils.showToast( "请输入正确手机号")
                edit_img_code.text.isEmpty() -> ToastUtils.showToast( "请输入图形验证码")
                // Only emptiness is checked here. The image captcha text is required but is not
                // sent with verifyImgCode.
                edt_code.text.isEmpty() -> ToastUtils.showToast( "请输入验证码")
                else -> {
                    //点击下一步跳转到修改密码页面
                    showLoadingDialog()
                    //验证原手机号与验证码
                    presenter.verifyImgCode(
                        phone = edt_phone.text.toString().trim(),
                        code = edt_code.text.toString().trim()
                    )
                }
            }
        }
    }

    override fun initData() {
        presenter.attachView(this)
    }
    //点击下一步跳转到修改密码页面
    override fun showSendResult(msg: String) {
        // Passes the phone field text as typed, not trimmed, to the next screen, then closes this
        // one.
        ModifyPasswordActivity.launch(this@ForgetPasswordActivity,edt_phone.text.toString())
        finish()
    }
    override fun showImgCode(bean: ImgCodeBean) {
        captchaKey = bean.key
        ImageLoader.loadHeadImage(this@ForgetPasswordActivity, bean.imgBase64, code_img)
    }

    /**
     * NETWORK_ERROR switches the page to the no-network view without a toast. Any other error
     * shows the error view and toasts the message.
     */
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }
    override fun showLoading() {

    }

    /**
     * Runs after both the initial full-page load and dialog-driven requests, so it resets both the
     * status layout and the dialog.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        countDownTimer.cancel()
    }

    /**
     * The timer runs for 60000 ms with 1000 ms ticks, and the button shows the whole seconds left:
     * 59999 ms left shows "59S". It is created with the activity, before any click can start it.
     */
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            countingDown = true
            btn_code.isEnabled = false
            btn_code.isSelected = true
            btn_code.text = "${millisUntilFinished / 1000}S"
        }

        override fun onFinish() {
            countingDown = false
            btn_code.isEnabled = true
            btn_code.isSelected = false
            btn_code.text = resources.getString(R.string.register_again_code)
        }
    }

    /**
     * The pattern is anchored and needs exactly 11 digits starting with 1 and then 3–9, so
     * "13912345678" matches.
     */
    private fun String.isValidPhone(): Boolean {
        val regex = "^(1[3-9])\\d{9}$"
        return Pattern.compile(regex).matcher(this).matches()
    }

    //跳转到该界面
    companion object {
        /**
         * When the context is null, nothing is started.
         */
        fun launch(context: Context?){
            context?.startActivity(Intent(context, ForgetPasswordActivity::class.java))
        }
    }
}
