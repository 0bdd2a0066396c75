/*
 * Lets the user bind an email address by solving an image captcha, requesting a code sent to that
 * email, and then submitting the code. The presenter is attached in initData, and start() shows
 * the loading state and fetches the first captcha; tapping the captcha image fetches a new one.
 * showImgCode stores the captcha key, which btn_code later sends along with the email and the
 * typed captcha text. After a successful send, a 60-second countdown locks btn_code. The confirm
 * button works only while both the email and code fields are non-empty, and a successful verify
 * closes the screen.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.mine.contract.ImgCodeContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.BindingMailboxPresenter
import com.app.utils.ImageLoader

import kotlinx.android.synthetic.main.activity_binding_mailbox.*

import java.util.regex.Pattern

class BindingMailboxActivity : BaseActivity(), ImgCodeContract.View2 {

    /**
     * Runs for 60000 ms with a tick every 1000 ms. While it runs, btn_code is disabled and shows
     * the remaining seconds. onFinish re-enables the button and shows the retry text.
     */
    inner class CodeTimer : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            timerRunning = false
            btn_code.isEnabled = true
            btn_code.isSelected=false
            btn_code.text = resources.getString(R.string.register_again_code)
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            timerRunning = true
            btn_code.isEnabled = false
            btn_code.isSelected=true
            // Integer division drops the fraction, so 59500 ms left shows as "59S".
            btn_code.text =(millisUntilFinished / 1000).toString() + "S"

        }
    }

    /**
     * Set only by the timer callbacks and read by showSendResult, so a repeated successful send
     * does not restart a countdown that is still running.
     */
    private var timerRunning = false

    // 邮箱号是否填写
    private var emailFilled: Boolean = false
    // 验证码是否填写
    private var codeFilled: Boolean = false

    private val codeTimer: CodeTimer = CodeTimer()

    private val presenter: BindingMailboxPresenter by lazy { BindingMailboxPresenter() }

    /**
     * Empty until the first captcha arrives. It is replaced on every refresh, so the key sent
     * always matches the captcha image currently shown.
     */
    private var imageKey: String = ""

    override fun layoutId(): Int = R.layout.activity_binding_mailbox

    override fun initToolBar() {
        titleName.text = "绑定邮箱"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.translucent(this)
        StatusBarHelper.applyToolbar(this, toolbar)
    }

    override fun initView() {
        mLayoutStatusView = multiple
        btn_define.isSelected = true
    }

    override fun initData() {
        presenter.attachView(this)
    }

    override fun showLoading() {
    }

    override fun initEvent() {
        code_img.setOnClickListener {
            showLoadingDialog()
            presenter.requestImgCode()
        }

        edt_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each watcher updates only its own flag and then checks both, so the button state
                // is correct whichever field is typed last. The text is not trimmed, so a field
                // holding only spaces counts as filled.
                emailFilled = s != null && s.toString().isNotEmpty()
                if (codeFilled && emailFilled) {
                    btn_define.isSelected = false
                    btn_define.isEnabled = true
                } else {
                    btn_define.isSelected = true
                    btn_define.isEnabled = false
                }
            }
        })

        edt_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                codeFilled = s != null && s.toString().isNotEmpty()
                if (emailFilled && codeFilled) {
                    btn_define.isSelected = false
                    btn_define.isEnabled = true
                } else {
                    btn_define.isSelected = true
                    btn_define.isEnabled = false
                }
            }
        })


        // Checks run in order: empty email, then empty captcha text, then email format. Only the
        // first failure is shown.
        btn_code.setOnClickListener {
            val email = edt_email.text.toString().trim()
            //邮箱为空
            if (email.isEmpty()) {
                ToastUtils.show("请输入邮箱号")
            } else if (edit_img_code.text.isEmpty()) {
                ToastUtils.show("请输入图形验证码")
            } else {
                if (isEmailValid(edt_email.text.toString().trim())) {
                    showLoadingDialog()
                    presenter.sendSmsCode(edt_email.text.toString().trim(), edit_img_code.text.toString(),imageKey)
                } else {
                    ToastUtils.show("请输入正确的邮箱")
                }
            }
        }


        btn_define.setOnClickListener {
            showLoadingDialog()
            // The only checks before this are the non-empty flags. The email format is not
            // validated again here.
            presenter.verifyImgCode(edt_email.text.toString().trim(), edt_code.text.toString().trim())
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // A network error switches to the no-network layout without a toast. Any other error shows
        // the error layout and the server message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    override fun showImgCode(bean: ImgCodeBean) {
        imageKey=bean.key
        val imgBase64=bean.imgBase64
        ImageLoader.loadRoundedImage(this,imgBase64,code_img)
    }

    override fun showVerifyResult(msg: String) {
        ToastUtils.showDefault()
        finish()
    }

    override fun showSendResult(msg: String) {
        ToastUtils.show("已将验证码发送至邮箱")
        // The toast appears on every successful send, but the countdown is started only when none
        // is running.
        if (timerRunning){
            return
        }else{
            codeTimer.start()
        }
    }

    override fun dismissLoading() {
        // Also restores the content layout, which showError and start() may have replaced.
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestImgCode()
    }

    private fun isEmailValid(email: String): Boolean {
        val regex = Pattern
            .compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")
        val matcher = regex.matcher(email)
        return matcher.matches()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter and cancelling the timer stops later callbacks from reaching
        // this destroyed activity's views.
        presenter.detachView()
        codeTimer.cancel()
    }

    companion object {
        fun launch(context: Context?) {
            // With a null context, nothing is launched.
            context?.startActivity(Intent(context, BindingMailboxActivity::class.java))
        }
    }
}
