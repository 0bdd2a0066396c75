/*
 * Shows the phone-and-password login screen, checks the form and hands the hashed credentials to
 * LoginPresenter, which reports back through the WxLoginView callbacks. initView attaches the
 * presenter and builds the clickable agreement text, and initListener wires the buttons. On
 * success, showLogin saves the tokens into Preference-backed properties, sends a login record and
 * opens MainActivity. onDestroy detaches the presenter and unregisters from RxBus.
 */
package com.welvozo.dnwx.ui.login.fragment

import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.toMD5String
import com.welletec.baselibs.toast
import com.welletec.baselibs.utils.ToastUtils as MessageUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.LoginBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.ui.login.activity.AgreementActivity
import com.welvozo.dnwx.ui.login.activity.ForgetPasswordActivity
import com.welvozo.dnwx.ui.login.contract.WxLoginContract
import com.welvozo.dnwx.ui.login.mvp.presenter.LoginPresenter
import com.welvozo.dnwx.ui.main.MainActivity
import com.app.utils.AppUtils
import com.ta.utdid2.device.UTDevice
import com.welletec.baselibs.utils.JsonUtils
import kotlinx.android.synthetic.main.fragment_login.*

/**
 * @description 登录页面
 */

class LoginFragment : BaseFragment(), WxLoginContract.WxLoginView {
    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    // Created on first access; initView attaches this fragment as its view before any button can
    // trigger a request.
    private val presenter by lazy { LoginPresenter() }

    // Each token property is delegated to Preference under the given key and default, so the
    // assignments in showLogin are persisted beyond this fragment.
    private var accessToken: String by Preference("access_token", "")
    private var refreshToken: String by Preference("refresh_token", "")
    // effectiveTime takes expires_in, and getTokenTime takes the wall-clock milliseconds at which
    // that value arrived; both are written together in showLogin.
    private var effectiveTime: Int by Preference("token_effective_time", 0)
    private var getTokenTime: Long by Preference("get_token_time", 0L)

    private val agreementText = "《示例课堂服务协议》"
    // The leading 和 is part of this string but is left out of its clickable span in initView.
    private val privacyText = "和《隐私政策》"

    override fun initData() {
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun initListener() {
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The clear button is visible only while the phone field holds at least one character.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btn_delete.visibility = if (s.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })

        btn_delete.setOnClickListener { edit_phone.text.clear() }

        //忘记密码
        forget_pwd_btn.setOnClickListener {
            ForgetPasswordActivity.launch(context)
        }

        //登录
        btn_login.setOnClickListener {
            // The checks run in order (phone, then password, then the agreement box), and the
            // first failure shows a toast and returns, so no request is sent.
            val phone = edit_phone.text.length
            if (phone == 0) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            if (edit_password.text.isEmpty()) {
                toast("请输入密码")
                return@setOnClickListener
            }

            if (!cb_login.isChecked) {
                toast("请同意勾选用户协议")
                return@setOnClickListener
            }

            // Both values are trimmed, and the password goes to the presenter only as its
            // toMD5String digest.
            val phoneNumber = edit_phone.text.toString().trim()
            val password = edit_password.text.toString().trim()
            presenter.login(phoneNumber, toMD5String(password), null)
        }
    }

    override fun initView() {
        presenter.attachView(this)

        //创建Spannable对象
        val spannable = SpannableStringBuilder()
        //文本一
        val myStringSpan = SpannableString(agreementText)
        // This span covers the whole agreement text, from index 0 to its length.
        myStringSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.start(context, "UserAgreement")
            }

            // Replaces the default link look with blue and no underline, and uses the application
            // context when the fragment has none.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(
                    context ?: BaseApplication.context,
                    R.color.color_blue
                )       //设置颜色
                ds.isUnderlineText = false   //设置下划线
            }
        }, 0, agreementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.append(myStringSpan)

        //文本二
        val myStringSpanOne = SpannableString(privacyText)
        // The span starts at index 1, so for the seven characters of 和《隐私政策》 only indices 1 to 7
        // are clickable and 和 stays plain text.
        myStringSpanOne.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //展示隐私协议
                AgreementActivity.start(context, "Privacy")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(
                    context ?: BaseApplication.context,
                    R.color.color_blue
                )                   //设置颜色
                ds.isUnderlineText = false
            }
        }, 1, privacyText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.append(myStringSpanOne)

        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan
        // onClick handlers.
        cb_agreement.movementMethod = LinkMovementMethod.getInstance()
        cb_agreement.text = spannable
    }

    /**
     * The test account comes from the settings dnwx.test.phone and dnwx.test.password, not from
     * the code; without them nothing is sent.
     */
    fun loginWithTestAccount() {
        // If either property is missing, the method returns before calling the presenter.
        val phone = System.getProperty("dnwx.test.phone") ?: return
        val password = System.getProperty("dnwx.test.password") ?: return
        presenter.login(phone, toMD5String(password), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and releases both the RxBus registration and the presenter's
        // view reference.
        RxBus.getInstance().unregister(this)
        presenter.detachView()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Only the message is shown, and errorCode is ignored.
        MessageUtils.information(msg)
    }

    override fun showMessage(msg: String) {
    }

    override fun showNotice(notice: String) {}

    override fun showImgCode(imgCode: ImgCodeBean) {}

    override fun showWxLogin(wxLogin: WxLoginBean) {}

    override fun showWxBind(wxLogin: WxLoginBean) {}

    // This is the success callback, and it stores the tokens first so they are saved before the
    // screen changes.
    override fun showLogin(data: LoginBean) {
        accessToken = data.access_token
        refreshToken = data.refresh_token
        effectiveTime = data.expires_in
        getTokenTime = System.currentTimeMillis()
        // The record carries fixed system_type and login_source values together with the app
        // version, the device brand and model, and the UTDevice id, all serialized to JSON.
        presenter.requestAddLoginRecord(JsonUtils.toJson(mapOf(
            "system_type" to 1,
            "version" to AppUtils.getVersionName(context),
            "brand" to AppUtils.getDeviceBrand(),
            "model_number" to AppUtils.getSystemModel(),
            "machine_id" to UTDevice.getUtdid(context),
            "login_source" to 2
        )))
        // Navigation does not wait for the login-record request, and finishing the activity
        // removes the login screen from the back stack.
        MainActivity.start(context)
        activity?.finish()
    }

    override fun dismissLoading() {
        hideLoadingDialog()
    }

    companion object Factory {
        fun newInstance() = LoginFragment()
    }
}
