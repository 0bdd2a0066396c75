/*
 * Shows the help and feedback screen. The title bar gets its two labels, a back action that
 * finishes the activity, and status-bar styling. The right title label opens the feedback history
 * screen, and the feedback row opens the screen for writing new feedback. The presenter, view and
 * data hooks are empty, so the screen keeps no state of its own.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarUtil
import com.welvozo.dnwx.R

class HelpActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_help
    /**
     * 注册Presenter
     */
    override fun initPresenter() {
    }

    override fun initTitleBar() {
        findViewById<TextView>(R.id.titleName).run {
            text = "帮助与反馈"
        }
        findViewById<TextView>(R.id.titleRight).run {
            text = "反馈记录"
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        StatusBarUtil.setStatusBarColor(this)
        StatusBarUtil.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initListener() {
        findViewById<TextView>(R.id.titleRight).setOnClickListener {
            MyFeedBackActivity.launch(this)
        }
        findViewById<RelativeLayout>(R.id.btn_feed_back).setOnClickListener {
            EditFeedBackActivity.start(this)
        }
    }

    override fun initView() {

    }

    override fun initData() {

    }

    companion object {
        /**
         * A null context is ignored, so callers can pass a context that may be missing without
         * checking it first.
         */
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(this, HelpActivity::class.java))
            }
        }
    }
}
