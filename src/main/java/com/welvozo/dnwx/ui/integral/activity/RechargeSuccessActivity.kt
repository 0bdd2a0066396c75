/*
 * Shows the recharge-success layout, opened through launch. All five overridden BaseActivity hooks
 * are empty, so the screen sets up no toolbar, views, data or events of its own.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import com.welletec.baselibs.base.BaseActivity
import com.welvozo.dnwx.R

class RechargeSuccessActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_recharge_success
    }

    companion object {
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, RechargeSuccessActivity::class.java))
        }
    }

    override fun start() {
    }

    override fun initToolBar() {
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initEvent() {
    }
}
