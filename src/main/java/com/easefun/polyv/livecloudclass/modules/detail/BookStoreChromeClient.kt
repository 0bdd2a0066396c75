/*
 * Supplies the chrome callbacks for the bookstore WebView. Every override only forwards to
 * WebChromeClient, so alerts, confirms, progress, titles, custom views and file choosing all keep
 * the default behaviour.
 */
package com.easefun.polyv.livecloudclass.modules.detail

import android.net.Uri
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class BookStoreChromeClient : WebChromeClient() {

    override fun onHideCustomView() {
        super.onHideCustomView()
    }

    /**
     * Returning the base result leaves the alert to the WebView's own handling.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsAlert(view, url, message, result)
    }

    /**
     * Confirms are also left to the default handling, with no answer supplied here.
     */
    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsConfirm(view, url, message, result)

    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
    }

    /**
     * The base implementation returns false, so no chooser opens and the page's file input gets no
     * result from this client.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
