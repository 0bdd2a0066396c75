/*
 * Shows the mailbox verification-code screen, which only sets up its title bar: the title text, a
 * back action that finishes the activity, and status-bar initialisation followed by fitting the
 * toolbar. The listener, view, data and presenter hooks are empty.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarUtil
import com.welvozo.dnwx.R

class MailboxVerificationActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_mailbox_verification

    /**
     * 注册Presenter
     */
    override fun initPresenter() {
    }

    override fun initListener() {
    }

    override fun initTitleBar() {
        findViewById<TextView>(R.id.titleName).run { text = "邮箱验证码" }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        StatusBarUtil.initStatusBar(this)
        StatusBarUtil.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initView() {

    }

    override fun initData() {

    }

    companion object {
        /**
         * A null context is ignored, and no extras are put on the intent, so the screen always
         * starts with no input.
         */
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(this, MailboxVerificationActivity::class.java))
            }
        }
    }
}
