/*
 * Screen for changing the account's phone number by using an image captcha, then an SMS code, then
 * submitting the phone and code. The activity is the view for ChangePhonePresenter. It attaches
 * itself in initData, and the presenter's results come back through showImgCode, showSendResult,
 * showVerifyResult, showError and the loading hooks. The key from the latest captcha is stored and
 * sent with each SMS request. Two text watchers share phoneFilled and codeFilled so the finish
 * button is enabled only when both fields hold text, and a 60-second countdown locks the SMS
 * button after a send.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.mine.contract.VerifyCodeContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.ChangePhonePresenter
import com.app.utils.ImageLoader
import java.util.regex.Pattern

class ChangePhoneActivity : BaseActivity(), VerifyCodeContract.View2 {


    companion object {
        /**
         * With a null context nothing happens; otherwise the screen opens with an intent that
         * carries no extras.
         */
        fun launch(context: Context?) {
            context?.let {
                val intent = Intent(it, ChangePhoneActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Set true on every countdown tick and false in onFinish; showSendResult reads it to avoid
     * restarting a running countdown.
     */
    private var counting = false
    private var phoneFilled = false
    private var codeFilled = false
    private val presenter by lazy {
        ChangePhonePresenter()
    }

    /**
     * Key of the captcha last shown, empty until showImgCode runs; it must pair with the captcha
     * text the user typed.
     */
    private var imageKey: String = ""

    override fun layoutId(): Int = R.layout.activity_change_phone

    override fun initData() {
        presenter.attachView(this)
    }

    override fun initEvent() {
        // Tapping the image fetches a fresh captcha, and showImgCode then replaces both the
        // picture and imageKey.
        findViewById<AppCompatImageView>(R.id.code_img).setOnClickListener {
            presenter.requestImgCode()
        }

        findViewById<AppCompatEditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each watcher updates only its own flag, then re-checks both. For example, clearing
            // the phone while the code field has text makes the button selected and disabled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phoneFilled = !s.isNullOrEmpty()
                if (phoneFilled && codeFilled) {
                    findViewById<AppCompatButton>(R.id.btn_finish).isSelected = false
                    findViewById<AppCompatButton>(R.id.btn_finish).isEnabled = true
                } else {
                    findViewById<AppCompatButton>(R.id.btn_finish).isSelected = true
                    findViewById<AppCompatButton>(R.id.btn_finish).isEnabled = false

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        findViewById<AppCompatEditText>(R.id.edt_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                codeFilled = !s.isNullOrEmpty()
                if (phoneFilled && codeFilled) {
                    findViewById<AppCompatButton>(R.id.btn_finish).isSelected = false
                    findViewById<AppCompatButton>(R.id.btn_finish).isEnabled = true
                } else {
                    findViewById<AppCompatButton>(R.id.btn_finish).isSelected = true
                    findViewById<AppCompatButton>(R.id.btn_finish).isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        findViewById<Button>(R.id.btn_code).setOnClickListener {
            // Only the raw length is checked, so exactly 11 characters pass; the value sent is
            // trimmed.
            if (findViewById<AppCompatEditText>(R.id.edt_phone).text.toString().length != 11) {
                ToastUtils.toaster.show("请输入正确手机号")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.edit_img_code).text.isEmpty()) {
                ToastUtils.toaster.show("请输入图形验证码")
                return@setOnClickListener
            }
            // The typed captcha is sent untrimmed together with the stored imageKey.
            presenter.sendSmsCode(
                findViewById<AppCompatEditText>(R.id.edt_phone).text.toString().trim(),
                findViewById<EditText>(R.id.edit_img_code).text.toString(),
                imageKey
            )
        }
        findViewById<AppCompatButton>(R.id.btn_finish).setOnClickListener {
            // Phone is checked before code, and the first empty field shows its toast without
            // calling bindPhone.
            when {
                findViewById<AppCompatEditText>(R.id.edt_phone).text.isNullOrEmpty() -> {
                    ToastUtils.toaster.show("请输入手机号")
                }
                findViewById<AppCompatEditText>(R.id.edt_code).text.isNullOrEmpty() -> {
                    ToastUtils.toaster.show("请输入验证码")
                }
                else -> {
                    presenter.bindPhone(
                        findViewById<AppCompatEditText>(R.id.edt_phone).text.toString().trim(),
                        findViewById<AppCompatEditText>(R.id.edt_code).text.toString().trim()
                    )
                }
            }
        }

    }
    private fun isValidPhone(str: String): Boolean {
        var isValid = false
        val expression =
            "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0,1,2,3,5-9])|(177))\\d{8}$";
        val inputStr: CharSequence = str
        var pattern = Pattern.compile(expression);
        var matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "手机号更换"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.config
            .setup(this)

        StatusBarHelper.config.applyToolbar(
            this,
            findViewById(R.id.toolbar)
        )
    }

    override fun initView() {
        // Starts in the selected state, matching the look the watchers give the button while a
        // field is empty.
        findViewById<AppCompatButton>(R.id.btn_finish).isSelected = true
    }

    /**
     * The message is ignored; a default toast is shown and the screen closes.
     */
    override fun showVerifyResult(msg: String) {
        ToastUtils.toaster.showDefault()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Cancelling the timer stops later ticks from touching the views of a destroyed activity.
        countDownTimer.cancel()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.toaster.show(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * Runs 60,000 ms with a 1,000 ms interval. The label uses integer division, so 45,300 ms left
     * shows "45S".
     */
    private val countDownTimer = object : CountDownTimer(1000 * 60L, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            counting = true
            findViewById<Button>(R.id.btn_code).apply {
                isEnabled = false
                isSelected = true
                text = "${millisUntilFinished / 1000}S"
            }
        }

        // Re-enables the SMS button and shows the resend label so a new code can be requested.
        override fun onFinish() {
            counting = false
            findViewById<Button>(R.id.btn_code).apply {
                isEnabled = true
                isSelected = false
                text = this@ChangePhoneActivity.resources.getString(R.string.register_again_code)
            }
        }
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * Requests the first captcha through the presenter.
     */
    override fun start() {
        presenter.requestImgCode()
    }

    override fun showSendResult(msg: String) {
        ToastUtils.toaster.show("已将验证码发送至手机")
        // A send result that arrives while counting keeps the current countdown running instead of
        // restarting it.
        if (!counting) {
            countDownTimer.start()
        }
    }

    /**
     * Stores the new key before loading the base64 image, so the next SMS request pairs with this
     * captcha.
     */
    override fun showImgCode(bean: ImgCodeBean) {
        imageKey = bean.key
        ImageLoader.loadRoundedImage(this, bean.imgBase64, findViewById<AppCompatImageView>(R.id.code_img))
    }
}
