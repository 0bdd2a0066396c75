/*
 * Hosts an in-app web page whose address comes from a static field set by actionStart. initView
 * configures a WebView and then loads that address. The WebViewClient sets the toolbar title from
 * the page, cancels loads that fail the certificate check, and hands links that do not start with
 * http to other apps through intents. Settings are applied in two passes, so values set in the
 * second pass, such as the cache mode, replace those set in the first. The back key steps through
 * the page history before it closes the activity.
 */
package com.easefun.polyv.livecloudclass.modules.detail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welletec.baselibs.CommonUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarCompat
import com.easefun.polyv.livecloudclass.R
import kotlinx.android.synthetic.main.activity_book_store.*

/**
 *描述: 书店页面
 */
class BookStoreActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_book_store
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun start() {

    }

    override fun initView() {

        // Third-party cookies can be enabled per WebView only from API 21, so older versions skip
        // this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true)

        }
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.run {
                    // A short title, up to 7 characters (for example a 4-character name), is shown
                    // as it is; any longer title falls back to a fixed name.
                    if (title.length <= 7) {
                        titleName.setText(title)
                    } else {
                        titleName.setText("示例书城")
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.run {
                    // Cancelling the handler stops the load whenever the certificate check fails,
                    // so no certificate error is ever accepted here.
                    cancel()
                }
                super.onReceivedSslError(view, handler, error)
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            private var allowExternalApp = true
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                if (allowExternalApp) {
                    try {
                        // A link that does not start with http, such as an intent: or app scheme
                        // link, is handed to another app instead of being loaded.
                        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https")) {
                            try {
                                // URI_INTENT_SCHEME parses intent: URIs together with their
                                // extras. Clearing the component and selector and adding BROWSABLE
                                // limits the target to apps that accept browsable links.
                                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.component = null
                                intent.selector = null
                                startActivity(intent)
                                allowExternalApp = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CommonUtils.showToast(this@BookStoreActivity, "尚未安装淘宝应用！")
                                allowExternalApp = true
                            }
                            // Returning true tells the WebView not to load this URL itself.
                            return true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // http and https links fall through to the default handling, which loads them in
                // this WebView.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        web_view.webChromeClient = BookStoreChromeClient()
        web_view.settings.apply {
            setAllowFileAccess(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            setSupportMultipleWindows(false)
            //各种缓存支持
            setAppCacheEnabled(true)
            setDomStorageEnabled(true)
            setJavaScriptEnabled(true)
            setGeolocationEnabled(true)
            // Places no size limit on the app cache.
            setAppCacheMaxSize(Long.MAX_VALUE)
            var appCachePath = getDir("appcache", Context.MODE_PRIVATE).path
            setAppCachePath(appCachePath)
            var databasePath = getDir("databases", Context.MODE_PRIVATE).path
            setDatabasePath(databasePath)
            var geolocationDatabasePath = getDir("geolocation", Context.MODE_PRIVATE).path
            setGeolocationDatabasePath(geolocationDatabasePath)
            setPluginState(WebSettings.PluginState.ON_DEMAND)
            setLoadWithOverviewMode(true);
            // The second settings pass below replaces this value.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Appends a marker to the existing user agent string instead of replacing it.
            userAgentString += " App/AppName"
        }
        // Cookie acceptance is switched on before the first load.
        syncCookies()
        web_view.settings.apply {
            useWideViewPort = true
            setLoadWithOverviewMode(true)
            //优先使用缓存
            if (Build.VERSION.SDK_INT >= 19) {
                // On API 19 and later, cached copies are used even when they are stale, and the
                // network is used only when no copy exists. This replaces the LOAD_NO_CACHE set in
                // the first pass.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            } else {
                cacheMode = WebSettings.LOAD_DEFAULT
            }
            //是否显示缩放按钮
            setDisplayZoomControls(false)
            // Images load automatically only on API 19 and later; on older versions automatic
            // loading is off.
            setLoadsImagesAutomatically(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) true else false)
            //兼容 5.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an https page load some http subresources instead of
                // blocking all of them.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true)

        }

        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        web_view.setHorizontalScrollBarEnabled(false)//水平不显示
        web_view.setHorizontalFadingEdgeEnabled(false)
        web_view.setVerticalFadingEdgeEnabled(false);//垂直不显示
        web_view.requestFocus()

        // Loads whatever URL actionStart stored most recently, so actionStart must run before this
        // activity starts.
        web_view.loadUrl(bookStoreUrl)
    }

    /**
     * 同步一下cookie
     */
    private fun syncCookies() {
        // createInstance has to run before CookieSyncManager.getInstance, and sync then writes the
        // cookies to storage.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        CookieSyncManager.getInstance().sync()
    }

    override fun initToolbar() {
        StatusBarCompat.setStatusBar(this)
        StatusBarCompat.fitTitleBar(this, toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first walks the page history. Only at the first page is the key passed
            // on to the default handling.
            if (web_view.canGoBack()) {
                web_view.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object Launcher {
        /**
         * All instances share this field. Each actionStart overwrites it, so the last call decides
         * which page the next started activity loads.
         */
        private var bookStoreUrl: String = ""
        fun actionStart(context: Context?, url: String) {
            bookStoreUrl = url
            // A null context skips the start, but the URL is still stored.
            context?.startActivity(Intent(context, BookStoreActivity::class.java))
        }
    }
}
