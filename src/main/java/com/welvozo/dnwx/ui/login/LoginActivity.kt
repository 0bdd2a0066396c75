/*
 * Runs a login screen with a password mode, an SMS-code mode and a WeChat authorization path, all
 * routed through a LoginPresenter that calls back into the view methods implemented here. Click
 * handlers check the inputs and pass plain arguments or JSON-encoded parameter maps to the
 * presenter. Results come back through showLogin, showWxBind, showWxLogin, showImgCode,
 * showMessage or showError. initView first clears most stored preferences, so tokens exist again
 * only after showLogin writes them. The WeChat code arrives as an RxBus "wx_login" event, and an
 * unbound account goes through BindingPhoneActivity via the launcher registered in onCreate.
 */
package com.welvozo.dnwx.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils as ToastHelper
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.LoginBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.ui.login.contract.WxLoginContract
import com.welvozo.dnwx.ui.login.activity.AgreementActivity
import com.welvozo.dnwx.ui.login.activity.BindingPhoneActivity
import com.welvozo.dnwx.ui.login.activity.ForgetPasswordActivity
import com.welvozo.dnwx.ui.login.activity.RegisterActivity
import com.welvozo.dnwx.ui.login.mvp.presenter.LoginPresenter
import com.welvozo.dnwx.ui.main.MainActivity
import com.app.utils.AppUtils
import com.app.utils.ImageLoader
import com.welvozo.dnwx.wxapi.WeChatHelper
import com.igexin.sdk.PushManager
import com.ta.utdid2.device.UTDevice

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), WxLoginContract.WxLoginView {

    // Created on first access, which is attachView in initData; every later presenter call reuses
    // this instance until onDestroy detaches it.
    private val presenter by lazy {
        LoginPresenter()
    }
    // These Preference-delegated properties are keyed by their first argument: showLogin assigns
    // them after a successful login, and initView reads phone and password back to prefill the
    // form.
    private var accessToken: String by Preference("access_token", "")
    private var refreshToken: String by Preference("refresh_token", "")
    // effectiveTime receives expires_in from LoginBean and getTokenTime the wall-clock
    // milliseconds at login, so the pair records when the token was issued and its stated
    // lifetime.
    private var effectiveTime: Int by Preference("token_effective_time", 0)
    private var getTokenTime: Long by Preference("get_token_time", 0L)
    private var phone: String by Preference("user_phone", "")
    private var password: String by Preference("user_password", "")
    // Set on every tick and cleared in onFinish; showMessage checks it so a second SMS success
    // does not restart a running countdown.
    private var countingDown = false
    // Assigned in onCreate, so showWxBind reaches it with a safe call.
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private val userAgreementText = "《样例课堂服务协议》"
    // The leading character is a joining word; the span in initView starts at index 1 so it stays
    // unclickable.
    private val privacyText = "和《隐私政策》"
    // Holds the latest authorization code from the "wx_login" event so showWxBind can forward it
    // to BindingPhoneActivity.
    private var wxCode = ""
    // Set by showImgCode and sent with the typed image code; stays empty until an image code has
    // been fetched.
    private var imgKey = ""


    // 验证码倒计时
    private val countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {

        // The timer runs 60000 ms, ticking every 1000 ms; while it runs the code button is
        // disabled and shown as selected.
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            countingDown = true
            btn_code.isEnabled = false
            btn_code.isSelected = true
            // Integer division truncates, so 58400 ms remaining shows "58S".
            btn_code.text = (millisUntilFinished / 1000).toString() + "S"
        }

        // Re-enables the button and switches it to the resend text.
        override fun onFinish() {
            countingDown = false
            btn_code.isEnabled = true
            btn_code.isSelected = false
            btn_code.text = resources.getString(R.string.register_again_code)
        }
    }

    // The message is ignored; the screen always moves on to MainActivity and closes.
    override fun showNotice(msg: String) {
        MainActivity.start(this)
        finish()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    // A fixed toast is shown whatever msg holds, and the countdown starts only if none is running.
    override fun showMessage(msg: String) {
        ToastHelper.show("已将验证码发送至手机")
        if (!countingDown) {
            countDownTimer.start()
        }
    }

    override fun start() {
    }

    // Push is turned off on entering this screen, and attachView binds the presenter so its
    // callbacks reach this activity.
    override fun initData() {
        PushManager.getInstance().turnOffPush(this)
        presenter.attachView(this)
    }

    override fun initEvent() {
        btn_register.setOnClickListener {
            RegisterActivity.start(this)
        }
        hide_btn.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // peekDecorView returns null before the window's decor exists, and there is then no
            // token to hide the keyboard from.
            if (window.peekDecorView() != null) {
                imm.hideSoftInputFromWindow(
                    window.peekDecorView().windowToken, 0
                )
            }
        }
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The clear button is shown only while the phone field has text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btn_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        btn_delete.setOnClickListener {
            edit_phone.text?.clear()
        }
        // Selected means the password is shown in plain text; each toggle changes the input type
        // and moves the cursor back to the end.
        btn_see_pwd.setOnClickListener {
            if (btn_see_pwd.isSelected) {
                btn_see_pwd.isSelected = false
                edit_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edit_password.setSelection(edit_password.text.toString().length)
            } else {
                btn_see_pwd.isSelected = true
                edit_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                edit_password.setSelection(edit_password.text.toString().length)
            }
        }
        forget_pwd_btn.setOnClickListener {
            ForgetPasswordActivity.launch(this)
        }
        //登录
        btn_login.setOnClickListener {
            // The mode is read from the toggle's label: when it reads account_login, the toggle
            // has switched on the code fields, so this branch performs SMS-code login.
            if (btn_phone_login.text == resources.getString(R.string.account_login)) {
                // 验证码登录
                if (edit_phone.text.isNullOrEmpty()) {
                    ToastUtils.showToast(this, resources.getString(R.string.input_phone_hint))
                    return@setOnClickListener
                } else if (edt_code.text.isNullOrEmpty()) {
                    ToastUtils.showToast(this, resources.getString(R.string.input_code_hint))
                    return@setOnClickListener
                } else {
                    if (!cb_login.isChecked) {
                        ToastUtils.showToast(this, "请同意勾选用户协议")
                        return@setOnClickListener
                    }
                    // Phone and code are trimmed and sent with client_type 1 as one JSON string.
                    val params = HashMap<String, Any>()
                    params["phone"] = edit_phone.text.toString().trim()
                    params["verify_code"] = edt_code.text.toString().trim()
                    params["client_type"] = 1
                    presenter.requestPhoneCodeLogin(JsonUtils.toJson(params))
                }
            } else {
                //用户密码登录
                if (edit_phone.text.isNullOrEmpty()) {
                    ToastUtils.showToast(this, resources.getString(R.string.input_phone_hint))
                    return@setOnClickListener
                } else if (edit_password.text.isNullOrEmpty()) {
                    ToastUtils.showToast(this, resources.getString(R.string.input_password_hint))
                    return@setOnClickListener
                } else {
                    if (!cb_login.isChecked) {
                        ToastUtils.showToast(this, "请同意勾选用户协议")
                        return@setOnClickListener
                    }
                    // Password login passes the phone trimmed, the password untrimmed, and null
                    // for the third argument, which the WeChat paths fill with md5key.
                    presenter.login(edit_phone.text.toString().trim(), edit_password.text.toString(), null)
                }
            }
        }
        btn_wx.setOnClickListener {
            WeChatHelper.sendAuthRequest(this)
        }
        btn_code.setOnClickListener {
            // The untrimmed phone text must be exactly 11 characters, so "1380013800" (10) is
            // rejected before any request.
            if (edit_phone.text == null || edit_phone.text!!.length != 11) {
                ToastHelper.show("请输入正确的手机号")
                return@setOnClickListener
            }
            if (edit_img_code.text.isNullOrEmpty()) {
                ToastHelper.show("请输入图形验证码")
                return@setOnClickListener
            }
            val params = HashMap<String, Any>()
            params["phone"] = edit_phone.text.toString().trim()
            params["code"] = edit_img_code.text.toString().trim()
            // imgKey pairs the typed image code with the image fetched for it.
            params["key"] = imgKey
            presenter.requestSmsCode(JsonUtils.toJson(params))
        }
        btn_phone_login.setOnClickListener {
            // Selected state means SMS-code mode: password controls are hidden, code controls
            // shown, and a fresh image code is requested each time this mode is entered.
            btn_phone_login.isSelected = !btn_phone_login.isSelected
            if (btn_phone_login.isSelected) {
                btn_phone_login.text = resources.getString(R.string.account_login)
                edit_password.visibility = View.GONE
                btn_see_pwd.visibility = View.GONE
                img_code_ly.visibility = View.VISIBLE
                img_code_line.visibility = View.VISIBLE
                edt_code.visibility = View.VISIBLE
                btn_code.visibility = View.VISIBLE
                presenter.fetchImgCode()
            } else {
                btn_phone_login.text = resources.getString(R.string.code_login)
                edit_password.visibility = View.VISIBLE
                btn_see_pwd.visibility = View.VISIBLE
                img_code_ly.visibility = View.GONE
                img_code_line.visibility = View.GONE
                edt_code.visibility = View.GONE
                btn_code.visibility = View.GONE

            }
        }
        code_img.setOnClickListener {
            // Tapping the image requests a new image code, which replaces imgKey in showImgCode.
            presenter.fetchImgCode()
        }
        // 微信授权回调
        RxBus.getInstance().register(this, "wx_login", object : RxBus.EventListener<String> {
            // The event data is the WeChat authorization code; it is kept in wxCode and sent with
            // client_type 1.
            override fun onEvent(data: String) {
                wxCode = data
                val params = HashMap<String, Any>()
                params["code"] = data
                params["client_type"] = 1
                presenter.requestWxLogin(JsonUtils.toJson(params))
            }
        })
    }

    // Closing goes to MainActivity, the same as the back button, instead of just finishing this
    // screen.
    override fun initToolBar() {
        // 关闭页面
        btn_close.setOnClickListener {
            MainActivity.start(this)
            finish()
        }
        StatusBarHelper.setStatusBarTransparent(this)
        StatusBarHelper.setTextColorCurrentColorCode(this, toolbar)
    }

    override fun initView() {
        // Every stored key except the six listed is removed, so tokens from a previous session are
        // gone while the saved phone and password survive to prefill the fields below.
        for (entry in Preference.getAll()) {
            if (entry.key != "user_phone" &&
                entry.key != "user_password" &&
                entry.key != "install" &&
                entry.key != "home_welcome" &&
                entry.key != "study_welcome" &&
                entry.key != "information_welcome"
            ) {
                Preference.remove(entry.key)
            }
        }
        // Clears the shared user info so observers see no logged-in user.
        UserInfoLiveData.value = null
        if (phone.isNotEmpty()) {
            edit_phone.setText(phone)
            edit_phone.setSelection(phone.length)
        }
        if (password.isNotEmpty()) {
            edit_password.setText(password)
        }
        // Builds the agreement line from two clickable spans; LinkMovementMethod is needed for
        // clicks on ClickableSpan to be delivered.
        val builder = SpannableStringBuilder()
        val str = SpannableString(userAgreementText)
        str.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.start(this@LoginActivity, "UserAgreement")
            }

            // Draws the link text blue without the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.color_blue)
                ds.isUnderlineText = false
            }
        },
            0,
            userAgreementText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(str)
        val str2 = SpannableString(privacyText)
        // This span covers indices 1 to the string's length, so only the bracketed title is
        // clickable.
        str2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.start(this@LoginActivity, "Privacy")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.color_blue)
                ds.isUnderlineText = false
            }
        },
            1,
            privacyText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(str2)
        cb_agreement.movementMethod = LinkMovementMethod.getInstance()
        cb_agreement.text = builder
    }

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    // Back behaves like the close button, opening MainActivity before finishing.
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity starts; only result code 888 is acted on.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // 绑定手机号页面返回
            if (result.resultCode == 888) {
                val bn = result.data
                if (bn != null) {
                    // The binding screen returns a WxLoginBean under the "DaTa" extra; if it is
                    // present, login proceeds with its phone and md5key, otherwise nothing
                    // happens.
                    val wxLoginBean = bn.getSerializableExtra("DaTa") as WxLoginBean?
                    wxLoginBean?.let {
                        presenter.login(it.phone, null, it.md5key)
                    }
                }
            }
        }
    }

    // Unregisters the RxBus listener, detaches the presenter and cancels the timer so no later
    // callback touches this activity's views.
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(this)
        presenter.detachView()
        countDownTimer.cancel()
    }

    // Errors are shown as a toast; errorCode is not used.
    override fun showError(msg: String, errorCode: Int) {
        ToastHelper.show(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    // A bound account logs in directly with its md5key; otherwise the binding screen is launched,
    // and its result returns through the callback set in onCreate.
    override fun showWxBind(bean: WxLoginBean) {
        if (bean.is_bind) {
            presenter.login(bean.phone, null, bean.md5key)
        } else {
            resultLauncher?.launch(BindingPhoneActivity.createIntent(this, wxCode, bean.openid, bean.token))
        }
    }

    override fun showLogin(data: LoginBean) {
        // Saves the phone and stores an empty password in code mode, so after a code login the
        // next visit prefills no password.
        phone = edit_phone.text.toString().trim()
        password = if (btn_phone_login.isSelected) "" else edit_password.text.toString()
        // Token fields are written before the login record request, so they are already stored
        // when that request runs.
        accessToken = data.access_token
        refreshToken = data.refresh_token
        effectiveTime = data.expires_in
        getTokenTime = System.currentTimeMillis()
        val params = HashMap<String, Any>()
        // Device details are collected and sent as a login record with login_source 2.
        params["system_type"] = 1//系统.
        params["operate_system"] = "Android " + AppUtils.getSystemVersion()//操作系统版本号.
        params["brand"] = AppUtils.getDeviceBrand()//设备品牌.
        params["model_number"] = AppUtils.getSystemModel()//设备型号.
        params["size"] = AppUtils.getScreenSize(this)//屏幕尺寸.
        params["machine_id"] = UTDevice.getUtdid(this)//唯一标识.
        params["version"] = AppUtils.getVersionName(BaseApplication.context)//版本号.
        params["login_source"] = 2//登陆来源.
        presenter.requestAddLoginRecord(JsonUtils.toJson(params))
    }

    override fun showImgCode(bean: ImgCodeBean) {
        // The key replaces any earlier one, so only the most recently shown image matches a typed
        // code.
        imgKey = bean.key
        ImageLoader.loadRoundedImage(this, bean.imgBase64, code_img)
    }

    override fun showWxLogin(bean: WxLoginBean) {
        // An already-resolved WeChat account logs in with its phone and md5key, without a
        // password.
        presenter.login(bean.phone, null, bean.md5key)
    }

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK removes the existing task's activities, leaving this screen
         * alone in a new task; a null context starts nothing.
         */
        fun start(context: Context?) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (context != null) {
                context.startActivity(intent)
            }
        }
    }
}
