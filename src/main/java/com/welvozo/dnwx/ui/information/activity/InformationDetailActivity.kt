/*
 * Shows one article in a WebView and keeps the page's favourite button in step with the server's
 * collected state. The article id comes from the start intent, and start asks the presenter for
 * details. In-page taps on other article links swap both the page and the loaded data. The page
 * calls addCollect through the JavaScript bridge. The presenter replies through showDetail and the
 * collect callbacks, which push the state back into the page with getSCStatus. The share button
 * sends either a web link or a mini-program card built from the cached title, cover and article
 * id.
 */
package com.welvozo.dnwx.ui.information.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.api.Constants
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.LoadingUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InformationDetailBean
import com.welvozo.dnwx.ui.information.contract.ArticleDetailContract
import com.welvozo.dnwx.ui.information.mvp.presenter.InformationDetailPresenter
import com.welvozo.dnwx.ui.login.LoginActivity
import com.app.utils.UriUtils
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper

import kotlinx.android.synthetic.main.activity_information_detail.*

class InformationDetailActivity: BaseActivity(), ArticleDetailContract.View2 {

    // Lazy, so the presenter is first built when initData attaches this view.
    private val presenter by lazy { InformationDetailPresenter() }
    private var articleId: String = ""

    // Read from preferences each time it is accessed; an empty value means the user is not logged
    // in.
    private val accessToken: String by Preference("access_token", "")

    // Mirrors the server state; it is only changed by showDetail and the two collect callbacks.
    private var collected = false
    private var shareDescription = ""
    private var title = ""

    // 缓存的图片对象
    private var coverBitmap: Bitmap? = null

    companion object {

        /**
         * The context may be null, in which case no activity is started.
         */
        fun start(context: Context?, article_id: String) {
            val intent = Intent(context, InformationDetailActivity::class.java)
            intent.putExtra("ArticleId", article_id)
            context?.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {

        web_view.loadUrl(Constants.server("https://www.news-portal.example/html/h5/article.html?article_id=${articleId}"))
        web_view.addJavascriptInterface(this,"android")

        web_view.webViewClient = object : WebViewClient() {
            // Always returns true, so the WebView never follows a link by itself; only links that
            // isArticlePage accepts are reloaded here, and all others are dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val i = url?.indexOf("article_id=")
                if (i != -1 && i != null && isArticlePage(url)) {
                    // Takes everything after the 11-character "article_id=" marker, so
                    // ".../article.html?article_id=42" gives "42".
                    articleId = url!!.substring(i + 11)
                    presenter.loadDetail(articleId)

                    // Both flags are cleared before the new load, so getSCStatus waits until the
                    // new page and its new data are both ready.
                    dataLoaded = false
                    pageFinished = false
                    web_view.loadUrl(url)

                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Whichever of this and showDetail finishes second is the one that sends the state
                // to the page.
                pageFinished = true
                if (dataLoaded){
                    view?.loadUrl("javascript:getSCStatus(\"$collected\")")
                }
            }

        }

        val webSetting = web_view.settings

        webSetting.javaScriptEnabled = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE

        webSetting.allowFileAccess = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.loadsImagesAutomatically = true
        webSetting.defaultTextEncodingName = "utf-8"

        // Android 5.0以上打开混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    // A null URL, a scheme other than https or any other host is rejected, and the scheme and host
    // are compared without regard to case.
    private fun isArticlePage(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        return "https".equals(uri.scheme, ignoreCase = true) &&
                "www.news-portal.example".equals(uri.host, ignoreCase = true)
    }

    // Called from page JavaScript, on a WebView thread rather than the main thread; the id passed
    // by the page is not used, and the current articleId is sent instead.
    @JavascriptInterface
    fun addCollect(id: String) {

        // A guest is sent to login, and this screen is closed.
        if (accessToken.isEmpty()) {
            LoginActivity.start(this)
            finish()
        } else {
            if (collected) {
                presenter.requestCancelCollect(articleId)
            } else {
                presenter.collectArticle(articleId)
            }
        }
    }

    private var pageFinished = false
    private var dataLoaded = false

    // A network failure shows the no-network view without a toast; any other error shows the error
    // view and the message.
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            //显示无网状态
            mLayoutStatusView?.showNoNetwork()
        } else {
            //显示错误
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }

        // Sharing is turned off after any failure.
        imgRight.isEnabled = false
    }

    override fun initData() {
        // A missing extra becomes an empty id, which is still passed to the page and to
        // loadDetail.
        articleId = intent.getStringExtra("ArticleId") ?: ""
        presenter.attachView(this)
    }

    override fun initToolBar() {
        with(imgRight) {
            setImageDrawable(ContextCompat.getDrawable(this@InformationDetailActivity,
                R.drawable.ic_share))
            visibility = View.VISIBLE
        }

        titleName.text = "资讯详情"

        toolbar.setNavigationOnClickListener { finish() }

        StatusBarHelper.init(this)
        StatusBarHelper.setup(this, toolbar)
    }

    override fun initEvent() {
        imgRight.setOnClickListener {

            // The number 3 is passed to the factory as given; the popup is shown at the bottom of
            // parentLayout.
            val popup = SharePopup.Factory.create(this, 3)
            popup.show(parentLayout, Gravity.BOTTOM, 0, 0)

            popup.clickListener = { itemViewId: Int ->
                when (itemViewId) {
                    // Shares a link to the page. The cover bitmap is null if Glide has not
                    // delivered it yet.
                    7 -> {
                        WeChatHelper.shareWebpage(this,title,shareDescription,coverBitmap,Constants.server("https://www.news-portal.example/html/h5/article.html?article_id=${articleId}"), false)
                    }
                    8 -> {
                        // Draws the WebView into a square bitmap, with the width used for both
                        // sides, to use as the card image.
                        val shareBmp = UriUtils.createViewBitmap(web_view,
                            web_view.width,web_view.width)
                        WeChatHelper.shareMiniProgram(this,title,shareDescription,shareBmp,"pages/article/details/details?id=${articleId}")
                    }
                }
            }
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun start() {
        presenter.loadDetail(articleId)
    }

    @SuppressLint("SetTextI18n")
    override fun showDetail(bean: InformationDetailBean) {
        // The id from the server replaces the current one, so later collect and share calls use
        // it.
        articleId = bean.article_id
        collected = bean.isCollect
        title = bean.title
        shareDescription = bean.title

        // 加载并获取图片
        Glide.with(this)
            .asBitmap() // 可以指定返回Bitmap类型
            .load(bean.cover)
            .into(object : CustomTarget<Bitmap>() {
                // Only keeps the bitmap for sharing, and nothing is drawn on screen.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    coverBitmap = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

            })

        // 数据与页面都就绪后再调用getSCStatus
        dataLoaded = true
        // If the page is still loading, onPageFinished sends the state instead.
        if (pageFinished) {
            web_view?.loadUrl("javascript:getSCStatus(\"$collected\")")
        }
    }

    // Each collect callback updates the page at once without checking pageFinished.
    override fun collectSuccess(msg: String) {
        LoadingUtils.dismiss()
        collected = true
        web_view?.loadUrl("javascript:getSCStatus(\"$collected\")")
    }

    override fun cancelCollectSuccess(msg: String) {
        LoadingUtils.dismiss()
        collected = false
        web_view?.loadUrl("javascript:getSCStatus(\"$collected\")")
    }

    override fun layoutId() = R.layout.activity_information_detail

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is cleared and destroyed after the base teardown, and only then is the
        // presenter detached.
        web_view.clearCache(true)
        web_view.clearHistory()
        web_view.destroy()
        presenter.detachView()
    }

}
