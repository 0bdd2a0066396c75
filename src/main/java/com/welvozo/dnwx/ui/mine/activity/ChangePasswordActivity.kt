/*
 * Screen for changing the account password. Three password fields each have a toggle that switches
 * the field between hidden and visible text. A confirm button checks the input locally, then
 * passes the old and new passwords, each run through SignUtil.encrypt, to ChangePasswordPresenter.
 * The presenter is attached in initData and detached in onDestroy. It answers through the View2
 * callbacks, which show or dismiss a loading dialog, toast errors, or toast and close the screen
 * on success.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.InputType
import com.welletec.baselibs.SignUtil
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.contract.ChangePasswordContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.ChangePasswordPresenter
import kotlinx.android.synthetic.main.activity_change_password.*
import java.util.regex.Pattern

class ChangePasswordActivity : BaseActivity(), ChangePasswordContract.View2 {
    companion object {
        /**
         * A null context does nothing because of the safe call. No extras are passed, so the
         * screen needs no input.
         */
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }

    /**
     * Created on first use. The same instance is attached in initData and detached in onDestroy.
     */
    private val presenter by lazy { ChangePasswordPresenter() }

    /**
     * Worked cases: "abc123" passes. "123456", "abcdef" and "!@#$%^" each fail one of the
     * lookaheads. "ab1" fails the 6-20 length. The dot in the pattern also rejects line breaks.
     */
    private fun checkPassword(pwd2: String): Boolean {
        // 6-20 characters, not only digits, not only letters, not only symbols
        val regexR =
            "^(?![\\d]+\$)(?![a-zA-Z]+\$)(?![^\\da-zA-Z]+\$).{6,20}\$"
        val pattern = Pattern.compile(regexR)
        return pattern.matcher(pwd2).matches()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun layoutId(): Int = R.layout.activity_change_password

    override fun initView() {
    }

    override fun initData() {
        presenter.attachView(this)
    }

    override fun initEvent() {
        // isSelected holds whether the field is shown as plain text. Each branch flips it and the
        // field's input type together, then sets the selection at the end of the text so the
        // cursor stays after the last character. The two handlers below follow the same pattern.
        btn_see_old_pwd.setOnClickListener {
            if (btn_see_old_pwd.isSelected) {
                btn_see_old_pwd.isSelected = false
                edt_old_password.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_old_password.setSelection(edt_old_password.text.toString().length)
            } else {
                btn_see_old_pwd.isSelected = true
                edt_old_password.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                edt_old_password.setSelection(edt_old_password.text.toString().length)
            }
        }
        //查看新密码
        btn_see_new_pwd.setOnClickListener {
            if (btn_see_new_pwd.isSelected) {
                btn_see_new_pwd.isSelected = false
                edt_new_password.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_new_password.setSelection(edt_new_password.text.toString().length)
            } else {
                btn_see_new_pwd.isSelected = true
                edt_new_password.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                edt_new_password.setSelection(edt_new_password.text.toString().length)
            }
        }

        //查看再次输入密码
        btn_see_again_pwd.setOnClickListener {
            if (btn_see_again_pwd.isSelected) {
                btn_see_again_pwd.isSelected = false
                edt_again_password.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_again_password.setSelection(edt_again_password.text.toString().length)
            } else {
                btn_see_again_pwd.isSelected = true
                edt_again_password.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                edt_again_password.setSelection(edt_again_password.text.toString().length)
            }
        }

        // Checks run in this order and stop at the first failure with a toast: old field empty,
        // new field empty, new and repeat differ after trimming, repeat fails checkPassword. The
        // empty checks use untrimmed text, so a spaces-only new password passes the second check
        // but trims to "" and then fails the pattern.
        btn_define.setOnClickListener {
            if (edt_old_password.text.toString().isEmpty()) {
                ToastUtils.show("请输入原始密码")
                return@setOnClickListener
            }
            if (edt_new_password.text.toString().isEmpty()) {
                ToastUtils.show("请输入新密码")
                return@setOnClickListener
            }
            if (edt_new_password.text.toString().trim() != edt_again_password.text.toString().trim()) {
                ToastUtils.show("两次输入密码不一致")
                return@setOnClickListener
            }
            if (!checkPassword(edt_again_password.text.toString().trim())) {
                ToastUtils.show("请输入6-20位数字、字母、符号组合的密码")
                return@setOnClickListener
            }
            // Both values are trimmed before encryption. The repeat field serves as the new
            // password because it equals the trimmed new field at this point.
            val changePwd = SignUtil.encrypt(edt_old_password.text.toString().trim())
            val newPwd = SignUtil.encrypt(edt_again_password.text.toString().trim())
            presenter.changePassword(changePwd, newPwd)

        }
    }

    /**
     * Called by the presenter after a successful change. finish closes the screen.
     */
    override fun showChangeResult(msg: String) {
        ToastUtils.show()
        finish()
    }


    override fun initToolBar() {
        titleName.text = "修改密码"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.init(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    override fun start() {
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initData.
        presenter.detachView()
    }
}
