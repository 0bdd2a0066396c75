/*
 * Shows a phone number and a flat list of exam-result rows, plus a horizontal strip of fixed
 * subject tabs, all driven by TestResultPresenter through the View2 callbacks. initData attaches
 * this view and start asks for results; the presenter then calls the loading, error and result
 * methods. The results list backs mAdapter and is refilled in place on each result. Tab clicks
 * refresh the tapped tab with a payload and centre-scroll it through the shared
 * CenterLayoutManager. The bind and query buttons open dialogs on the fragment manager, and
 * onDestroy detaches the presenter.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.TestResultBean
import com.welvozo.dnwx.bean.TestResultList
import com.welvozo.dnwx.ui.mine.adapter.TestResultAdapter
import com.welvozo.dnwx.ui.mine.adapter.TestResultTabAdapter
import com.welvozo.dnwx.ui.mine.contract.TestResultContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.TestResultPresenter
import com.welvozo.dnwx.view.dialog.TestResultBindDialog
import com.welvozo.dnwx.view.dialog.TestResultQueryDialog
import com.welvozo.dnwx.view.recyclerView.CenterLayoutManager
import kotlinx.android.synthetic.main.activity_test_result.*

class TestResultActivity : BaseActivity(), TestResultContract.View2 {

    // Built on first use through mTabAdapter (in initView), after construction has set tabNames,
    // even though tabNames is declared further down.
    private val tabAdapterDelegate by lazy { TestResultTabAdapter(context = this, tabNames) }

    private val presenterDelegate by lazy { TestResultPresenter() }

    // Built over results, the same list that showTestResult clears and refills before calling
    // notifyDataSetChanged.
    private val mAdapter by lazy { TestResultAdapter(context = this, results) }
    // Stays null until initView, so a tab click before then skips the scroll through the safe
    // call.
    private var layoutManager: CenterLayoutManager? = null

    override fun layoutId(): Int = R.layout.activity_test_result

    override fun initData() {
        // Pairs with detachView in onDestroy; the presenter's replies arrive through the View2
        // methods below.
        presenter.attachView(this)
    }

    override fun initEvent() {
        // The listener gets the tapped position, refreshes only that item with the tab payload,
        // then smooth-scrolls to it with a new empty RecyclerView.State.
        mTabAdapter.onTabClickListener = {
            mTabAdapter.notifyItemChanged(it, mTabAdapter.getTabPayload())
            layoutManager?.smoothScrollToPosition(test_result_tab, RecyclerView.State(), it)
        }

        // 绑定手机号
        tv_bind.setOnClickListener {
            TestResultBindDialog.show(fm = supportFragmentManager)
        }

        // 查询成绩
        btn_refresh.setOnClickListener {
            TestResultQueryDialog.show(fm = supportFragmentManager)
        }
    }

    override fun initToolBar() {
        titleName.text = "考试成绩"
        toolbar.setNavigationOnClickListener { finish() }

        StatusBarHelper.run {
            initStatusBar(this@TestResultActivity)
            setToolbarPadding(this@TestResultActivity, toolbar)
        }
    }

    override fun initView() {
        // Until this runs, mLayoutStatusView is unset, and the loading, content and error calls
        // below do nothing through their safe calls.
        mLayoutStatusView = multiple

        layoutManager = CenterLayoutManager(context = this, orientation = RecyclerView.HORIZONTAL, reverseLayout = false)

        test_result_tab.layoutManager = layoutManager
        test_result_tab.adapter = mTabAdapter

        rl_result.layoutManager = LinearLayoutManager(this)
        rl_result.adapter = mAdapter
    }

    override fun start() {
        presenter.requestTestResult()
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 switches the status view with showNoNetwork() and shows no toast; every other code uses
        // showError() and also toasts the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showTestResult(bean: TestResultBean) {

        tv_phone.text = "手机号码：${bean.phone}"
        // Clearing first keeps repeated results from stacking; e.g. grades with 2 and 3 items give
        // 5 rows, the first two stamped with the first grade's grade_date.
        results.clear()
        bean.grade.forEach { grade ->
            grade.item_list.forEach {
                it.time = grade.grade_date
            }
            results.addAll(grade.item_list)
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    private val mTabAdapter: TestResultTabAdapter
        get() = tabAdapterDelegate

    private val presenter: TestResultPresenter
        get() = presenterDelegate

    private var tabNames = arrayListOf("行政管理学", "市场营销管理学", "心理学", "远航学院", "普通话")
    private val results = arrayListOf<TestResultList>()

    companion object {
        // A null context starts nothing.
        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(this, TestResultActivity::class.java))
            }
        }
    }
}
