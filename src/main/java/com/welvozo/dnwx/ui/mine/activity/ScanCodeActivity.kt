/*
 * Shows a confirmation screen for a scanned code key. The key arrives in the CODE_KEY intent
 * extra, and it is displayed only when it does not start with "dn". Confirming sends it to the
 * presenter as a JSON body. A successful result closes the screen, while errors only show a toast.
 * The presenter is attached in initData and detached in onDestroy, and its loading callbacks drive
 * the base class's loading dialog.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.contract.PasswordContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.ScanCodePresenter
import kotlinx.android.synthetic.main.activity_scan_code.*

class ScanCodeActivity : BaseActivity(), PasswordContract.View2 {

    // Set from the CODE_KEY extra in initData and read later by initView and the confirm button,
    // so initData must run before either of them.
    private lateinit var mCodeKey : String

    private val presenter by lazy { ScanCodePresenter() }

    // The presenter calls this when the request succeeds; msg is ignored and the screen simply
    // closes.
    override fun showPasswordResult(msg: String) {
        finish()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.messageToaster(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun layoutId(): Int {
        return R.layout.activity_scan_code
    }

    override fun start() {
    }

    override fun initData() {
        intent.getStringExtra("CODE_KEY")?.let {
            mCodeKey = it
        }
        presenter.attachView(this)
    }

    override fun initEvent() {
        btn_login.setOnClickListener {
            val jsonParams = HashMap<String, Any>()
            // The body holds one entry, codekey mapped to the scanned key, and JsonUtils encodes
            // it before it is passed to requestChangePassword.
            jsonParams["codekey"] = mCodeKey
            presenter.requestChangePassword(JsonUtils.jsonEncoder(jsonParams))
        }
        btn_cancel.setOnClickListener {
            finish()
        }
    }

    override fun initToolBar() {
        titleName.text = "扫描二维码登录"
        toolbar.setNavigationOnClickListener {
            finish()
        }

        StatusBarHelper.setup(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    override fun initView() {
        // 不以 "dn" 开头的码直接显示出来
        if (mCodeKey.indexOf("dn") != 0){
            tv_text.visibility = View.VISIBLE
            tv_text.text = mCodeKey
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in initData.
        presenter.detachView()
    }

    companion object {
        /**
         * Stores the key under CODE_KEY, the same extra name initData reads; a null context starts
         * nothing.
         */
        fun start(context: Context?, codeKey: String) {
            val intent = Intent(context, ScanCodeActivity::class.java)
            intent.putExtra("CODE_KEY", codeKey)
            context?.startActivity(intent)
        }
    }

}
