/*
 * Opens a fixed page in a Tencent X5 WebView, under a toolbar whose back button finishes the
 * activity. Only initToolBar, initView and onDestroy do work; the data, event and start hooks are
 * empty.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_x5_repair.*

class X5RepairActivity : BaseActivity() {

    override fun layoutId(): Int  = R.layout.activity_x5_repair

    override fun initData() {

    }

    override fun initToolBar() {
        titleName.text = "修复内核"
        toolbar.setNavigationOnClickListener { finish() }

        StatusBarHelper.run {
            initStatusBar(this@X5RepairActivity)
            setToolbarPadding(this@X5RepairActivity, toolbar)
        }
    }

    override fun initView() {
        x5_web.loadUrl("http://debugtbs.qq.com")
        // The client is set after loadUrl is called, and it only defers to the default URL
        // handling.
        x5_web.setWebViewClient(X5WebViewClient())
    }
    class X5WebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            webView: WebView?,
            url: String?
        ): Boolean {
            return super.shouldOverrideUrlLoading(
                webView,
                url
            )
        }
    }

    override fun start() {
    }

    override fun initEvent() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed first, then the WebView is destroyed after the base teardown.
        x5_web.removeAllViews()
        x5_web.destroy()
    }

    companion object {
        /**
         * A null context launches nothing.
         */
        fun launch(context: Context?) {
            context?.run {
                startActivity(
                    Intent(
                        this,
                        X5RepairActivity::class.java
                    )
                )
            }
        }
    }
}
