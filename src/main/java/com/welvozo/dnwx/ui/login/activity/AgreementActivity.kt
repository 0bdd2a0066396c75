/*
 * Shows the user agreement or the privacy policy in a WebView, picked by the "Type" extra that the
 * companion start method sets. initData reads that extra and sets the title, then initView loads
 * the matching page. The activity attaches itself to the presenter, whose callbacks update the
 * title or the status layout. onDestroy wipes and destroys the WebView.
 */
package com.welvozo.dnwx.ui.login.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welletec.baselibs.api.Constants
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AgreementBean
import com.welvozo.dnwx.ui.login.contract.AgreementContract
import com.welvozo.dnwx.ui.login.mvp.presenter.AgreementPresenter
import kotlinx.android.synthetic.main.activity_agreement.*

/**
 * 协议界面：用户协议，隐私协议
 */
class AgreementActivity : BaseActivity(), AgreementContract.AgreementView {

    private val presenter by lazy { AgreementPresenter() }
    private var type: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun start() {

    }

    override fun initData() {
        type = intent.getStringExtra("Type") ?: ""
        // Only an exact TYPE_USER_AGREEMENT gets the service title; any other value, the empty
        // default included, gets the privacy title.
        titleName.text = if (type == AgreementActivity.TYPE_USER_AGREEMENT) "服务协议" else "隐私协议"
        //绑定view  绑定生命周期
        presenter.attachView(this)
    }

    override fun initToolBar() {
        toolbar.setNavigationOnClickListener {
            finish()
        }

        //初始化状态栏
        StatusBarHelper.init(this)
        //沉浸式状态栏
        StatusBarHelper.setup(this, toolbar)
    }

    override fun initView() {

        // This reads type, so it depends on initData having set it first. Only TYPE_PRIVACY loads
        // the privacy page; any other value, empty included, loads the user agreement.
        web_view.loadUrl(Constants.server(if (type == TYPE_PRIVACY) "https://www.school-portal.example/html/h5/privacy.html?id=Privacy" else "https://www.school-portal.example/html/h5/privacy.html?id=UserAgreement"))
        web_view.webViewClient = AgreementWebViewClient()
        val webSettings = web_view.settings

        //支持javascript
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //缓存模式
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
    }

    override fun initEvent() {

    }

    override fun onDestroy() {
        // The cache mode prefers any cached copy over the network, so clearing the cache here,
        // disk files included, makes the next visit fetch the page again.
        web_view.clearCache(true)
        web_view.clearHistory()
        web_view.destroy()
        super.onDestroy()
    }

    override fun showAgreement(bean: AgreementBean) {
        titleName.text = bean.title
    }

    override fun showError(msg: String, errorCode: Int) {
        // On ERROR_1004 only the no-network view shows. Other codes show the error view plus a
        // toast, and the toast appears even when the status view is null.
        if (errorCode == ErrorCode.ERROR_1004) {

            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }


    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    companion object {

        const val TYPE_USER_AGREEMENT = "UserAgreement"
        const val TYPE_PRIVACY = "Privacy"

        /**
         * Pass TYPE_USER_AGREEMENT or TYPE_PRIVACY; the value goes under the same "Type" key that
         * initData reads.
         */
        fun start(context: Context?, type: String) {
            val intent = Intent(context, AgreementActivity::class.java)
            intent.putExtra("Type", type)
            context?.startActivity(intent)
        }
    }

    // 拦截所有跳转，页面内链接不再加载
    class AgreementWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return true
        }
    }
}
