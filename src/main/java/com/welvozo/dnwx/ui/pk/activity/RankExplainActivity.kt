/*
 * Shows the competition rules page in a WebView from com.tencent.smtt.sdk, under a toolbar with a
 * fixed title. initView sets up the WebView first, then installs a client that keeps navigation
 * inside the view, and then loads the rules address built by Constants.server. The data, event and
 * start hooks are left empty.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import com.welletec.baselibs.api.Constants
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_rank_explain.*

/**
 * 竞赛规则
 */
class RankExplainActivity : BaseActivity() {
    companion object{
        fun start(context: Context?){
            val intent = Intent(context, RankExplainActivity::class.java)
            context?.startActivity(intent)
        }
    }
    override fun initView() {
        // The settings are applied before any loadUrl, so the first page already loads with
        // JavaScript and DOM storage turned on.
        setupWebView()
        web_view.webViewClient = object : WebViewClient(){
            // Each link is loaded inside this same view, and returning true tells the WebView that
            // this code has handled the navigation.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                web_view.loadUrl(url)
                return true
            }
        }
        web_view.loadUrl(Constants.server("https://www.app-host.example/html/h5/pkrule.html"))
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(){
        web_view.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true//设置js可以直接开启新窗口
            allowFileAccess = true //设置可以访问文件
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//支持内容重新布局
            setSupportZoom(true)//支持缩放
            builtInZoomControls = true//设置内置的缩放控件
            useWideViewPort = true//自适应屏幕
            setSupportMultipleWindows(true)
            //缓存
            setAppCacheEnabled(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
            pluginState = WebSettings.PluginState.ON_DEMAND
            // LOAD_NO_CACHE makes pages load from the network instead of from the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

    }
    override fun initToolBar() {
        // The back arrow simply closes the activity.
        toolbar.setNavigationOnClickListener { finish() }
        titleName.text = "游戏规则"
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setStatusBarColor(this, false)
        StatusBarHelper.setToolBarColor(this, toolbar)
    }

    override fun initData() {}

    override fun initEvent() {}

    override fun layoutId(): Int {return R.layout.activity_rank_explain}

    override fun start() {}
}
