/*
 * Screen where the user sets a new password for the phone number passed in by launch, then hands
 * it to ModifyPasswordPresenter as this screen's view. initData reads the phone and attaches the
 * view, the button handlers validate the input, and the presenter reports back through
 * showLoading, showError and showSuccess. The view is detached again in onDestroy.
 */
package com.welvozo.dnwx.ui.login.activity

import android.content.Context
import android.content.Intent

import com.welletec.baselibs.SignUtil
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.login.contract.ForgetPasswordContract
import com.welvozo.dnwx.ui.login.mvp.presenter.ModifyPasswordPresenter

import kotlinx.android.synthetic.main.activity_modify_password.*

import java.util.regex.Pattern

class ModifyPasswordActivity : BaseActivity(), ForgetPasswordContract.ForgetPasswordView {

    private var phone = ""

    override fun layoutId(): Int {
        return R.layout.activity_modify_password
    }

    override fun start() {

    }

    /**
     * Created lazily, on first use in initData.
     */
    private val presenter: ModifyPasswordPresenter by lazy { ModifyPasswordPresenter() }

    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * Requires 6 to 20 characters, and not all digits, all letters or all other symbols: "123456"
     * and "abcdef" fail, "abc123" passes.
     */
    private fun isValidPassword(password: String): Boolean {//密码格式校验
        val ps =
                "^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$"
        return Pattern.compile(ps).matcher(password).matches()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }

    /**
     * A successful reset closes the screen.
     */
    override fun showSuccess(msg: String) {
        ToastUtils.dismiss()
        finish()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun initData() {
        // Uses the same "Phone" key that launch writes, and falls back to an empty string if the
        // extra is missing.
        phone = intent.getStringExtra("Phone") ?: ""
        // Attached here, before any click can call resetPassword.
        presenter.attachView(this)
    }

    override fun initView() {

    }

    override fun initToolBar() {
        titleName.text = "修改密码"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setup(this)
        StatusBarHelper.setToolbar(
                this,
                toolbar
        )
    }

    override fun initEvent() {
        // Each eye button toggles its field; being selected means the text is shown.
        btn_see_pwd.setOnClickListener {
            if (btn_see_pwd.isSelected) {
                btn_see_pwd.isSelected = false
                // When the toggle is deselected, inputType goes back to 129.
                edt_password.inputType = 3 * 43
                // Puts the cursor back at the end of the text after the input type changes.
                edt_password.setSelection(edt_password.text.toString().length)
            } else {
                btn_see_pwd.isSelected = true
                // 9 * 16 + 1 = 145 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (1 +
                // 0x90), which shows the text.
                edt_password.inputType = 9 * 16 + 1
                edt_password.setSelection(edt_password.text.toString().length)
            }
        }
        // Same toggle as above, for the confirmation field.
        btn_see_pwd2.setOnClickListener {
            if (btn_see_pwd2.isSelected) {
                btn_see_pwd2.isSelected = false
                edt_again_password.inputType = 3 * 43
                edt_again_password.setSelection(edt_again_password.text.toString().length)
            } else {
                btn_see_pwd2.isSelected = true
                edt_again_password.inputType = 9 * 16 + 1
                edt_again_password.setSelection(edt_again_password.text.toString().length)
            }
        }
        // Checks run in order (empty, format, match), and each failure shows a toast and stops.
        btn_define.setOnClickListener {
            if (edt_password.text.isEmpty()) {
                ToastUtils.show("请输入密码")
                return@setOnClickListener
            }

            if (!isValidPassword(edt_password.text.toString()) || edt_password.text.toString().length < 6) {
                ToastUtils.show("请输入6-20位数字、字母、符号组合的密码")
                return@setOnClickListener
            }

            if (edt_password.text.toString() != edt_again_password.text.toString()) {
                ToastUtils.show("两次请输入密码不一致")
                return@setOnClickListener
            }

            // The trimmed password is passed through SignUtil.encrypt and sent with the phone from
            // the intent.
            presenter.resetPassword(phone, SignUtil.encrypt(edt_password.text.toString().trim()))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    companion object {
        fun launch(context: Context?, phone: String) {
            val intent = Intent(context, ModifyPasswordActivity::class.java)
            intent.putExtra("Phone", phone)
            // If context is null, nothing is started.
            context?.startActivity(intent)
        }
    }

}
