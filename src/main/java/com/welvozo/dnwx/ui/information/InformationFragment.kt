/*
 * Builds the information screen: a search bar, a tab strip over a pager of five content pages, and
 * a welcome dialog until it is dismissed once. initView does all setup and attaches the presenter.
 * It also makes the multiple view the status view that showError and dismissLoading switch between
 * no-network, error and content. The presenter stays attached from initView until onDestroy.
 */
package com.welvozo.dnwx.ui.information

import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.base.BaseFragmentAdapter
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.home.activity.SearchActivity
import com.welvozo.dnwx.ui.information.contract.InformationContract
import com.welvozo.dnwx.ui.information.fragment.ContentFragment
import com.welvozo.dnwx.ui.information.mvp.presenter.IfmtPresenter
import com.welvozo.dnwx.view.dialog.WelcomeDialog
import kotlinx.android.synthetic.main.fragment_information.*

/**
 *   @desc :   资讯界面
 */
class InformationFragment : BaseFragment(), InformationContract.View2 {

    override fun getLayoutId(): Int = R.layout.fragment_information

    companion object {
        fun newInstance(): InformationFragment = InformationFragment()
    }

    private var isLoaded = false

    // Read and written through the Preference delegate under the key information_welcome,
    // defaulting to true; set to false when the welcome dialog is dismissed, so later setups
    // return before building it.
    private var informationWelcome by Preference("information_welcome",true)
    private val accessToken by Preference("access_token","")

    private val presenter: IfmtPresenter by lazy { IfmtPresenter() }
    private val tabTitles: ArrayList<String> =
        arrayListOf("成人高考","自学考试","远程教育", "专插本","教师资格证")

    override fun lazyLoad() {

    }

    override fun initEvent() {
        search_ly.setOnClickListener {
            SearchActivity.start(getContext(), 2)
        }
    }

    override fun initView() {
        activity?.let { StatusBarHelper.showStatusBar(it) }
        activity?.let { StatusBarHelper.fitTitleBar(it, toolbar) }

        presenter.attachView(this)
        mLayoutStatusView = multiple
        // Each page gets its own id, and the n-th page sits under the n-th title in tabTitles, so
        // both lists must keep the same order and length.
        val adapter = BaseFragmentAdapter(
            childFragmentManager, listOf(ContentFragment.newInstance(202),
            ContentFragment.newInstance(201), ContentFragment.newInstance(203),
            ContentFragment.newInstance(204), ContentFragment.newInstance(205)), tabTitles)
        viewpager.adapter = adapter
        // A limit equal to the page count (5) keeps every page alive once created, so switching
        // tabs does not rebuild them.
        viewpager.offscreenPageLimit = tabTitles.size
        information_tabLayout.setViewPager(viewpager)
        if (!informationWelcome)
            return
        WelcomeDialog.newInstance(
            childFragmentManager,
            arrayListOf(R.drawable.ic_welcome_type),
            arrayListOf(50f)
        ).dismissListener = {
            informationWelcome = false
        }
    }

    override fun showError(msg: String, errorCode: Int) {

        // A network failure shows the no-network state without a toast; any other code shows the
        // error state and toasts the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            showToast(msg)
        }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun showResult(result: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity?.let { StatusBarHelper.showStatusBar(it) }
        }
    }
}
