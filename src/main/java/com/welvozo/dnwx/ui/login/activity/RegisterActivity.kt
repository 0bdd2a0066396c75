/*
 * Runs the sign-up screen, where the user enters a phone number, an image code, an SMS code and a
 * password typed twice, and accepts the agreements. On start, the presenter fetches an image code,
 * and showImgCode stores its key and draws the image. The code button checks the phone number and
 * image code, then calls sendSms; the showMessage callback starts a 60-second countdown on that
 * button. The register button checks the fields in a fixed order, then calls verifySms with the
 * trimmed password passed through SignUtil.getPwdMD5, and showSmsSent closes the screen. The
 * presenter is attached in initView, and onDestroy detaches it and cancels the timer.
 */
package com.welvozo.dnwx.ui.login.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.welletec.baselibs.SignUtil
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.login.contract.SmsCodeContract
import com.welvozo.dnwx.ui.login.mvp.presenter.RegisterPresenter
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_register.*
import java.util.regex.Matcher
import java.util.regex.Pattern

class RegisterActivity : BaseActivity(), SmsCodeContract.SmsCodeView {

    private val presenter: RegisterPresenter by lazy { RegisterPresenter() }
    /**
     * Set true on every tick and false in onFinish, so showMessage can tell whether a countdown is
     * already running and will not restart it.
     */
    private var counting = false
    /**
     * Counts 60,000 ms in 1,000 ms ticks; integer division drops the remainder, so 45,900 ms left
     * shows as 45S. The button stays disabled until onFinish.
     */
    private val countDownTimer = object : CountDownTimer((1 * 60 * 1000).toLong(), 1000) {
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
    private val userAgreementText = "《星河学苑服务协议》"

    private val privacyText = "和《隐私政策》"

    /**
     * Empty until the first showImgCode, then replaced on every refresh; sent with sendSms
     * alongside the typed image code.
     */
    private var imgKey = ""

    override fun layoutId(): Int = R.layout.activity_register

    override fun initToolBar() {
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.config.setup(this)
        StatusBarHelper.config.applyTo(this, toolbar)
        titleName.text = "注册"
    }

    override fun initData() {}

    override fun initView() {
        // Attached here and detached in onDestroy, so view callbacks only arrive while the screen
        // exists.
        presenter.attachView(this)
        mLayoutStatusView = multiple
        val builder = SpannableStringBuilder()
        val userStr = SpannableString(userAgreementText)
        userStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.start(this@RegisterActivity, "UserAgreement")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.color_blue)
                ds.isUnderlineText = false
            }
        }, 0, userAgreementText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(userStr)

        val priStr = SpannableString(privacyText)
        priStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.start(this@RegisterActivity, "Privacy")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.color_blue)
                ds.isUnderlineText = false
            }
        }, 1, privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(priStr)
        // Without LinkMovementMethod, the ClickableSpans would draw in blue but never receive
        // taps.
        cb_agreement.movementMethod = LinkMovementMethod.getInstance()
        cb_agreement.text = builder
    }

    override fun start() {
        // The status view stays in its loading state until dismissLoading switches it to content.
        mLayoutStatusView?.showLoading()
        presenter.fetchImgCode()
    }

    override fun initEvent() {
        code_img.setOnClickListener {
            showLoadingDialog()
            presenter.fetchImgCode()
        }
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                // The clear button is visible only while the phone field has text.
                btn_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        btn_delete.setOnClickListener {
            edit_phone.text?.clear()
        }
        btn_see_pwd.setOnClickListener {
            if (btn_see_pwd.isSelected) {
                btn_see_pwd.isSelected = false
                edt_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Moves the cursor back to the end of the text after the input type changes.
                edt_password.setSelection(edt_password.text.toString().length)
            } else {
                btn_see_pwd.isSelected = true
                edt_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                edt_password.setSelection(edt_password.text.toString().length)
            }
        }
        btn_see_pwd_again.setOnClickListener {
            if (btn_see_pwd_again.isSelected) {
                btn_see_pwd_again.isSelected = false
                edit_password_again.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edit_password_again.setSelection(edit_password_again.text.toString().length)
            } else {
                btn_see_pwd_again.isSelected = true
                edit_password_again.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                edit_password_again.setSelection(edit_password_again.text.toString().length)
            }
        }
        btn_code.setOnClickListener {
            val phone = edit_phone.text.toString()
            // The trimmed number must be 11 digits starting with 13 to 19. For example,
            // 13812345678 passes and 12812345678 fails.
            if (!isPhoneValid(phone.trim())) {
                ToastUtils.messageToaster.showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            if (edit_img_code.text.isNullOrEmpty()) {
                ToastUtils.messageToaster.showToast("请输入图形验证码")
                return@setOnClickListener
            }
            showLoadingDialog()
            presenter.sendSms(edit_phone.text.toString().trim(), edit_img_code.text.toString(), imgKey)
        }
        btn_register.setOnClickListener {
            // The checks run top to bottom, and the first failing one shows its toast and stops.
            // The request goes out only when all of them pass.
            when {
                edit_phone.text.isNullOrEmpty() -> ToastUtils.messageToaster.showToast("请输入手机号码")
                edt_code.text.isNullOrEmpty() -> ToastUtils.messageToaster.showToast("请输入验证码")
                edt_password.text.isNullOrEmpty() -> ToastUtils.messageToaster.showToast("请输入密码")
                // Compared untrimmed, while the hash below uses the trimmed password, so a
                // trailing space on both entries still matches.
                edit_password_again.text.toString() != edt_password.text.toString() -> {
                    ToastUtils.messageToaster.showToast("两次输入密码不一致")
                }
                // `or` evaluates both sides. For example, abc123 passes, while 123456 fails
                // because it is digits only.
                !checkPassword(edt_password.text.toString().trim()) or (edt_password.text.toString().length < 6) -> {
                    ToastUtils.messageToaster.showToast("请输入6-20位有数字、字母、符号其中两种以上组合的密码")
                }
                !cb_agreement.isChecked -> ToastUtils.messageToaster.showToast("请阅读并同意服务协议和隐私政策")
                else -> {
                    showLoadingDialog()
                    // The phone number, the hashed password and the SMS code are all trimmed
                    // before sending.
                    presenter.verifySms(edit_phone.text.toString().trim(), SignUtil.getPwdMD5(edt_password.text.toString().trim()), edt_code.text.toString().trim())
                }
            }
        }
    }

    override fun showLoading() {}

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 switches to the no-network view without a toast. Any other code shows the
        // error view and toasts the server message.
        if (errorCode == ErrorCode.ERROR_1004){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
            ToastUtils.messageToaster.showToast(msg)
        }

    }

    override fun showMessage(msg: String) {
        // msg is ignored and a fixed text is shown. A send made during a running countdown does
        // not restart the timer.
        ToastUtils.messageToaster.showToast("已将验证码发送至手机")
        if (!counting) {
            countDownTimer.start()
        }
    }

    override fun showSmsSent(msg: String) {
        ToastUtils.messageToaster.showSuccess("注册成功")
        finish()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Cancelling stops onTick and onFinish from touching the button after the screen is gone.
        countDownTimer.cancel()
    }

    override fun showImgCode(bean: ImgCodeBean) {
        // The key is kept so the next sendSms pairs the typed code with the image now shown.
        imgKey = bean.key
        ImageLoader.loadRoundedImage(this, bean.imgBase64, code_img)
    }

    companion object Starter {
        fun start(context: Context?) {
            // A null context is ignored silently, and nothing is started.
            if (context != null) {
                val intent = Intent(context, RegisterActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    // 6-20 characters, not made up of only digits, only letters or only other symbols
    private fun checkPassword(password: String): Boolean {
        val REGEX = "^(?![\\d]+\$)(?![a-zA-Z]+\$)(?![^\\da-zA-Z]+\$).{6,20}\$"
        val pattern = Pattern.compile(REGEX)
        val matcher: Matcher = pattern.matcher(password)
        return matcher.matches()
    }

    private fun isPhoneValid(phone: String): Boolean {
        // Anchored at both ends, so extra leading or trailing characters make the match fail.
        val regex = "^(1[3-9])\\d{9}$"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(phone)
        return matcher.matches()
    }
}
