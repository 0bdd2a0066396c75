/*
 * Binds a phone number to a login started elsewhere, using the code, open id and token passed in
 * the launching intent. A captcha image is fetched on start and refreshed by tapping it, and its
 * key is sent with the phone and captcha text to request an SMS code. The presenter's callbacks
 * then show messages, run a 60-second countdown on the code button, and return the login result to
 * the caller. The presenter is attached in initData and detached in onDestroy, where the timer is
 * also cancelled.
 */
package com.welvozo.dnwx.ui.login.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.ui.login.contract.LoginContract
import com.welvozo.dnwx.ui.login.mvp.presenter.BindingPhonePresenter
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_change_phone.*

class BindingPhoneActivity:BaseActivity(),LoginContract.LoginView {
    @SuppressLint("SetTextI18n")
    private val countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Set on every tick so showMessage can tell a countdown is already running.
            countingDown = true
            btn_code.isEnabled = false
            btn_code.isSelected = true
            btn_code.text = "${millisUntilFinished / 1000}S"
        }

        override fun onFinish() {
            countingDown = false
            btn_code.isEnabled = true
            btn_code.isSelected = false
            // Re-enables the button so a new SMS code can be requested.
            btn_code.text = resources.getString(R.string.register_again_code)
        }
    }
    // Guards against restarting the countdown while it is still running.
    private var countingDown = false
    // Each flag records whether its field is non-empty, and the finish button is enabled only when
    // both are true.
    private var phoneFilled = false
    private var codeFilled = false
    // Key returned with the captcha image and sent back with the typed captcha so both refer to
    // the same image.
    private var imgCodeKey = ""
    private var code = ""
    private var openId = ""
    private var token = ""
    private val presenter by lazy { BindingPhonePresenter() }
    companion object {
        /**
         * The extra keys must match the ones read in initData.
         */
        fun createIntent(context: Context?,code: String,open_id: String,token: String): Intent {
            val intent = Intent(context, BindingPhoneActivity::class.java)
            intent.putExtra("CODE", code)
            intent.putExtra("OPEN_ID", open_id)
            intent.putExtra("TOKEN", token)
            return intent
        }
    }
    override fun dismissLoading() {
        dismissLoadingDialog()
    }
    override fun initData() {
        // A missing extra leaves the empty-string default in place.
        intent.getStringExtra("CODE")?.let { code = it }
        intent.getStringExtra("OPEN_ID")?.let { openId = it }
        intent.getStringExtra("TOKEN")?.let { token = it }
        presenter.attachView(this)

    }

    override fun initEvent() {
        code_img.setOnClickListener {
            presenter.fetchImgCode()
        }

        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both flags are checked because each watcher sees only its own field.
                phoneFilled = s != null && s.toString().isNotEmpty()
                if (codeFilled && phoneFilled) {
                    btn_finish.isSelected = false
                    btn_finish.isEnabled = true
                } else {
                    btn_finish.isSelected = true
                    btn_finish.isEnabled = false
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        edt_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                codeFilled = s != null && s.toString().isNotEmpty()
                if (codeFilled && phoneFilled) {
                    btn_finish.isSelected = false
                    btn_finish.isEnabled = true
                } else {
                    btn_finish.isSelected = true
                    btn_finish.isEnabled = false
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        btn_code.setOnClickListener {
            // Requires exactly 11 characters in the raw text, while the value sent is trimmed.
            if (edt_phone.text.toString().length != 11) {
                ToastUtils.show("请输入正确手机号")
            } else if (edit_img_code.text.isEmpty()){
                ToastUtils.show("请输入图形验证码")
            }else{
                // Sends the phone, the captcha text and the key from the last showImgCode.
                presenter.login(edt_phone.text.toString().trim(),edit_img_code.text.toString(),imgCodeKey)
            }
        }
        btn_finish.setOnClickListener {
            if (edt_phone.text.isNullOrEmpty()) {
                ToastUtils.show("请输入手机号")
            } else if (edt_code.text.isNullOrEmpty()) {
                ToastUtils.show("请输入验证码")
            } else {
                // Combines the typed phone and SMS code with the intent values into one JSON body.
                val map = HashMap<String, Any>()
                map["phone"] = edt_phone.text.toString().trim()
                map["verify_code"] = edt_code.text.toString().trim()
                map["code"] = code
                map["client_type"] = 1
                map["openid"] = openId
                map["token"] = token
                presenter.submitBody(JsonUtils.encode(map))
            }
        }
    }

    override fun initToolBar() {
        titleName.text = "绑定手机号"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.initStatusBar(this)
        StatusBarHelper.setTopView(this,toolbar)
    }

    override fun initView() {
        // Starts in the selected, greyed state until both watchers enable it.
        btn_finish.isSelected = true
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Cancelling stops further ticks from touching views after the screen is gone.
        countDownTimer.cancel()
    }
    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun start() {
        // Loads the first captcha so a key exists before the code button is used.
        presenter.fetchImgCode()
    }

    override fun showImgCode(bean: ImgCodeBean) {
        imgCodeKey = bean.key
        ImageLoader.loadRoundedImage(this,bean.imgBase64,code_img)
    }

    // Hands the login result back to the caller with result code 888
    override fun showWxLogin(bean: WxLoginBean) {
        val intent = Intent()
        val bundle = Bundle()
        // The caller must read the result under this same key.
        bundle.putSerializable("DaTa",bean)
        intent.putExtras(bundle)
        setResult(888,intent)
        finish()
    }

    override fun showMessage(msg: String) {
        ToastUtils.show("已将验证码发送至手机")
        // Repeated success messages during a countdown do not restart it.
        if (!countingDown) {
            countDownTimer.start()
        }
    }

    override fun layoutId(): Int = R.layout.activity_change_phone
}
