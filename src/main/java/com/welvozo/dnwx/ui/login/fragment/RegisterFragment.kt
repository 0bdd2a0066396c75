/*
 * Drives a phone registration screen: the user enters a phone number, requests an SMS code through
 * RegisterPresenter, then submits the phone, the encrypted password and the code. A 60-second
 * CountDownTimer disables the code button and marks it selected, and the register button reads
 * that selected state as proof that a code was requested. The presenter answers through the
 * SmsCodeView callbacks: showMessage starts the countdown, and showSmsSent resets the form after
 * registration succeeds. The presenter is attached in setupAgreementText, which initData runs, and
 * detached in onDestroy; the timer is cancelled in both onDestroyView and onDestroy.
 */
package com.welvozo.dnwx.ui.login.fragment

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.CommonUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.utils.ToastUtils as MessageUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.login.contract.SmsCodeContract
import com.welvozo.dnwx.ui.login.activity.AgreementActivity
import com.welvozo.dnwx.ui.login.mvp.presenter.RegisterPresenter
import kotlinx.android.synthetic.main.fragment_register.*

import java.util.regex.Pattern

class RegisterFragment : BaseFragment(), SmsCodeContract.SmsCodeView {

    private val presenter by lazy { RegisterPresenter() }
    /**
     * True while the countdown runs; showMessage reads it so a repeated success callback does not
     * restart a running timer.
     */
    private var counting = false

    /**
     * Ticks every second for 60 seconds; onTick shows whole seconds left, so 59500 ms remaining
     * displays as 59S, and the button stays disabled and selected until onFinish restores it.
     */
    private val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            counting = true
            btn_code.isEnabled = false
            btn_code.isSelected = true
            btn_code.text = "${millisUntilFinished / 1000}S"
        }

        override fun onFinish() {
            counting = false
            btn_code.isEnabled = true
            btn_code.isSelected = false
            btn_code.text = resources.getString(R.string.register_again_code)
        }
    }

    companion object Factory {
        /**
         * 创建Fragment
         */
        fun createFragment(): RegisterFragment{
            return RegisterFragment()
        }
    }

    private val userAgreementText = "《星河学苑服务协议》"
    private val privacyText = "和《隐私政策》"

    /**
     * 验证密码
     * */
    private fun isPasswordValid(password: String): Boolean {
        // The lookaheads reject strings made only of digits, only of letters or only of the listed
        // symbols; the class then allows 6 to 20 characters from those sets, so 123456 fails and
        // abc123 passes.
        val compile = Pattern.compile("^(?![\\d]+$)(?![a-zA-Z]+$)(?![!#$%^&*]+$)[\\da-zA-Z!#$%^&*]{6,20}\$")
        return compile.matcher(password).matches()
    }

    /**
     * 验证手机号
     * */
    private fun isPhoneValid(phone: String): Boolean {
        // Requires a three-digit prefix from the listed groups followed by exactly eight digits,
        // so 13812345678 matches and any 10-digit input fails.
        val compile = Pattern.compile("^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0,1,2,3,5-9])|(177))\\d{8}$")
        return compile.matcher(phone).matches()
    }

    /**
     * 注册成功
     * */
    override fun showSmsSent(msg: String) {
        // This callback is handled as registration success: it clears every field, stops the
        // countdown and restores the idle button text, which also clears the selected state the
        // register check relies on.
        MessageUtils.showSuccess("注册成功")
        edit_phone.text.clear()
        edt_password.text.clear()
        edt_code.text.clear()
        countDownTimer.cancel()
        counting = false
        btn_code.isEnabled = true
        btn_code.isSelected = false
        btn_code.text = resources.getString(R.string.register_code)
        // Posts the string 0 on the default RxBus for any subscribers.
        RxBus.getDefault().post("0")
    }

    /**
     * 初始化监听
     * */
    override fun initListener() {
        //手机号输入框监听
        edit_phone.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the clear button only while the phone field has text.
                btn_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        //删除手机号
        btn_delete.setOnClickListener {
            edit_phone.text.clear()
        }

        //获取验证码
        btn_code.setOnClickListener {
            val phone = edit_phone.text.toString().trim()
            if (isPhoneValid(phone)) {
                presenter.sendSms(edit_phone.text.toString().trim(), "", "")
            } else {
                MessageUtils.showWarning("请输入正确的手机号")
            }
        }

        //注册
        btn_register.setOnClickListener {
            // Checks run in order and stop at the first failure, so each tap shows one warning;
            // btn_code.isSelected is true only while the countdown runs, so once it expires a new
            // code must be requested before registering.
            when {
                edit_phone.text.isEmpty() -> {
                    MessageUtils.showWarning("请输入手机号码")
                }
                edt_password.text.isEmpty() -> {
                    MessageUtils.showWarning("请输入密码")
                }
                !cb_agreement.isChecked -> MessageUtils.showWarning("请阅读并同意服务协议和隐私政策")
                !btn_code.isSelected -> {
                    MessageUtils.showWarning("请先获取验证码")
                }
                edt_code.text.isEmpty() -> {
                    MessageUtils.showWarning("请输入验证码")
                }
                else -> {
                    // Only a trimmed password that passes isPasswordValid is encrypted with
                    // CommonUtils.encrypt and sent to verifySms with the phone and code.
                    if (isPasswordValid(edt_password.text.toString().trim()) && edt_password.text.toString().length > 5) {
                        presenter.verifySms(edit_phone.text.toString().trim(),
                                CommonUtils.encrypt(edt_password.text.toString().trim()),
                                edt_code.text.toString().trim())
                    } else {
                        MessageUtils.showWarning("请输入6-20位数字、字母、符号组合的密码")
                    }
                }
            }

        }
    }

    /**
     * 登录协议 文字处理
     * */
    fun setupAgreementText() {
        // Attaching the presenter here, from initData, readies it for the button handlers;
        // onDestroy detaches it.
        presenter.attachView(this)

        val builder = SpannableStringBuilder()
        val userAgreementSpan = SpannableString(userAgreementText)
        userAgreementSpan.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                // Falls back to the application context when the fragment has none, so drawing the
                // span still resolves the colour.
                ds.color = ContextCompat.getColor(context ?: BaseApplication.context, R.color.color_blue)
                ds.isUnderlineText = false // 设置文字无下划线
            }

            override fun onClick(p0: View) {
                //跳转协议页
                AgreementActivity.start(context, "UserAgreement")
            }
        }, 0, userAgreementText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(userAgreementSpan)

        val privacySpan = SpannableString(privacyText)
        // The span starts at index 1, so the leading connective character of privacyText stays
        // plain and only the bracketed title is clickable.
        privacySpan.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context ?: BaseApplication.context, R.color.color_blue)
                ds.isUnderlineText = false // 设置文字无下划线
            }

            override fun onClick(p0: View) {
                //跳转隐私政策页
                AgreementActivity.start(context, "Privacy")
            }
        }, 1, privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(privacySpan)

        // LinkMovementMethod lets the ClickableSpans receive taps inside the checkbox text.
        cb_agreement.movementMethod = LinkMovementMethod.getInstance()
        cb_agreement.text = builder
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        countDownTimer.cancel()
    }


    /**
     * 验证码发送成功
     * */
    override fun showMessage(msg: String) {
        // Starts the countdown only if it is not already running, since restarting would reset the
        // remaining seconds.
        MessageUtils.showWarning("已将验证码发送至手机")
        if (!counting) {
            countDownTimer.start()
        }
    }


    fun release() {

    }

    override fun initData() {
        setupAgreementText()
    }

    /**
     * The type argument is ignored; every message is shown as a warning.
     */
    fun showToast(msg: String, type: Int) {
        MessageUtils.showWarning(msg)
    }

    fun hideProgress() {
        dismissLoading()
    }

    override fun showImgCode(imgCode: ImgCodeBean) {}

    override fun showError(msg: String, errorCode: Int) {
        MessageUtils.showWarning(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away because onTick and onFinish write to btn_code;
        // counting is reset so a recreated view can start a fresh countdown.
        countDownTimer.cancel()
        counting = false
        super.onDestroyView()
    }

}
