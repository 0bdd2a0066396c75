/*
 * Verifies the user with a code sent to the phone number or email held in UserInfoLiveData, chosen
 * by the "Type" extra that launch puts on the intent. The presenter is attached in initData, and
 * start asks it for an image captcha. showImageCode stores the captcha key, and btn_code later
 * sends that key with the typed captcha text when asking for the phone or email code. showCodeSent
 * starts a 60-second countdown on btn_code, and the two verified callbacks open the next screen
 * and close this one. onDestroy detaches the presenter and cancels the timer.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.mine.contract.ImageCodeContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.IdentityVerificationPresenter
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_identity_verification.*

/**
 * Des：身份验证
 */
class IdentityVerificationActivity: BaseActivity() , ImageCodeContract.View2 {

    private val presenter: IdentityVerificationPresenter by lazy { IdentityVerificationPresenter()}

    // Holds the key of the latest captcha image and stays empty until showImageCode runs. Both
    // send-code requests pass it together with the typed captcha text.
    private var captchaKey: String = ""

    // Set from the "Type" extra in initData. A value other than TYPE_PHONE or TYPE_MAILBOX matches
    // no branch, so no tip is shown and neither button sends anything.
    private var verifyType = ""

    // Becomes true on a timer tick and false in onFinish. showCodeSent reads it so that a second
    // send during the countdown does not restart the timer.
    private var isCountingDown = false
    private val codeTimer = CodeCountDownTimer()

    companion object {
        const val TYPE_PHONE = "PHONE"
        const val TYPE_MAILBOX = "MAILBOX"

        fun launch(context: Context?, type:String){
            val intent = Intent(context, IdentityVerificationActivity::class.java)
            intent.putExtra("Type",type)
            context?.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_identity_verification
    }

    override fun initData() {
        verifyType = intent.getStringExtra("Type") ?: ""
        // Attached before any request is made, so every presenter callback has a view to reach.
        presenter.attachView(this)
    }

    override fun initEvent() {
            // Tapping the image fetches a new captcha. Its key then replaces captchaKey in
            // showImageCode, so the typed text must match the newest image.
            code_img.setOnClickListener {
                presenter.requestImageCode()
            }
            edt_code.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The button is enabled only while the code field has text. isSelected is set
                    // to the opposite value, matching the selected state given in initView.
                    if (s == null || s.toString()
                            .isEmpty()
                    ) {
                        btn_next_step.isSelected = true
                        btn_next_step.isEnabled = false
                    } else {
                        btn_next_step.isSelected = false
                        btn_next_step.isEnabled = true
                    }
                }
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
            btn_code.setOnClickListener {
                when(verifyType){
                    TYPE_PHONE ->{
                        // The captcha text must be non-empty before a send request is made. An
                        // empty field only shows a toast and returns from the click listener.
                        if (edit_img_code.text.isEmpty()){
                            ToastUtils.showToast("请输入图形验证码")
                            return@setOnClickListener
                        }
                        presenter.requestSendPhoneCode(edit_img_code.text.toString(),captchaKey)
                    }
                    TYPE_MAILBOX ->{
                        if (edit_img_code.text.isEmpty()){
                            ToastUtils.showToast("请输入图形验证码")
                            return@setOnClickListener
                        }
                        presenter.requestSendEmailCode(edit_img_code.text.toString(),captchaKey)
                    }
                }
            }

            btn_next_step.setOnClickListener {
                when(verifyType){
                    TYPE_PHONE ->{
                        // Phone verification sends the stored phone number, or "" when there is
                        // none, with the trimmed code. Email verification sends only the code.
                        presenter.requestVerifyPhone(UserInfoLiveData.value?.phone ?:"",edt_code.text.toString().trim())
                    }
                    TYPE_MAILBOX ->{
                        presenter.requestVerifyEmail(edt_code.text.toString().trim())
                    }
                }
            }
    }

    override fun initToolBar() {
        titleName.text = "身份验证"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        when(verifyType){
            TYPE_MAILBOX ->{
               tv_tips.text = "将发送邮箱验证码至"
                tv_phone_email.text = UserInfoLiveData.value?.email
            }
            TYPE_PHONE ->{
                tv_tips.text = "将发送短信验证码至"
                val phone = UserInfoLiveData.value?.phone
                // Shows the first 3 and the characters from index 7 on, e.g. "13812345678" becomes
                // "138****5678". A null phone shows nothing, and one shorter than 7 is shown unmasked.
                tv_phone_email.text = if (phone == null || phone.length < 7) phone ?: "" else "${phone.substring(0, 3)}****${phone.substring(7, phone.length)}"
            }
        }

        btn_next_step.isSelected = true
    }

    /**
     * 获取图形验证码
     */
    override fun showImageCode(bean: ImgCodeBean) {
        // The key is kept so that the next send-code request pairs the typed text with this image.
        captchaKey = bean.key

        val imgBase64 = bean.imgBase64
        ImageLoader.loadRoundedImage(this,imgBase64,code_img)
    }

    /**
     * 跳转到绑定邮箱页面
     */
    override fun showEmailVerified(msg: String) {
        // finish removes this screen, so going back from the next page does not return here.
        BindingMailboxActivity.launch(this)
        finish()
    }

    /**
     *关闭dialog
     */
    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * 开始倒计时
     */
    override fun showCodeSent(msg: String) {
        when(verifyType){
            TYPE_MAILBOX->ToastUtils.showToast("已将验证码发送至邮箱")
            TYPE_PHONE->ToastUtils.showToast("已将验证码发送至手机")
        }
        // Only starts the timer when no countdown is running. A resend during the countdown shows
        // the toast but leaves the remaining seconds as they are.
        if (!isCountingDown){
            codeTimer.start()
        }
    }

    /**
     * 跳转到修改手机号码页面
     */
    override fun showPhoneVerified(msg: String) {
        ChangePhoneActivity.launch(this)
        finish()
    }


    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showToast(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun start() {
        presenter.requestImageCode()
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Cancelling stops further onTick and onFinish calls from updating btn_code after the
        // screen is destroyed.
        codeTimer.cancel()
    }


    // Runs for 60000 ms in total and ticks about every 1000 ms. While it runs, btn_code stays
    // disabled and shows the seconds left.
    inner class CodeCountDownTimer : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            isCountingDown = false
            //完成,恢复获取验证码按钮
            btn_code.isEnabled = true
            btn_code.isSelected = false
            // Re-enables the button so the user can ask for a new code, and replaces the seconds
            // with the resend label.
            btn_code.text = resources.getString(R.string.register_again_code)
        }
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            //有多少秒就为(millisUntilFinished / 1000)
            isCountingDown = true
            btn_code.isEnabled = false
            btn_code.isSelected = true
            // Integer division drops the remainder, so 59500 ms left shows "59S" and 900 ms shows
            // "0S".
            btn_code.text = "${millisUntilFinished / 1000}S"
        }
    }

}
