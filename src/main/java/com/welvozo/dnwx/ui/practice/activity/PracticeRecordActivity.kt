/*
 * Shows a paged list of practice records for one category, filtered by a horizontal tab strip, and
 * opens follow-up screens from row actions. initData reads the category from the launch intent and
 * attaches the presenter. start and the refresh listeners ask the presenter for records with the
 * current search key, and it answers through the View2 callbacks: showRecordDetail replaces the
 * list and setLoadMore appends to it. Row actions 1 and 2 store the chosen paper's fields, and
 * showRecordList later reads them to pick the exam or test screen.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeRecord
import com.welvozo.dnwx.bean.PracticeRecordBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.practice.contract.PracticeRecordContract
import com.welvozo.dnwx.ui.practice.adapter.PracticeRecordAdapter
import com.welvozo.dnwx.ui.practice.adapter.PracticeRecordTabAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeRecordPresenter
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import com.welvozo.dnwx.view.recyclerView.CenterLayoutManager
import kotlinx.android.synthetic.main.activity_practice_record.*

class PracticeRecordActivity : BaseActivity(), PracticeRecordContract.View2 {

    companion object Launcher {
        /**
         * A null context does nothing. The extra key must match the one initData reads.
         */
        fun launch(context: Context?,categoryId:String) {
            context?.startActivity(Intent(context, PracticeRecordActivity::class.java).apply {
                putExtra("", categoryId)
            })
        }
    }

    // Kept as a field so the tab listener can call smoothScrollToPosition on it.
    private var tabLayoutManager: CenterLayoutManager? = null
    // Set only by row actions 1 and 2, and read by showRecordList to choose the screen; count is
    // forwarded only when this is 1.
    private var examType = 0
    private var count = 0
    private var loadingDialog: PracticeLoadingDialog? = null
    private var categoryId = ""

    private val tabTitles = arrayListOf("", "", "", "", "", "", "", "", "")
    private val mTabAdapter by lazy { PracticeRecordTabAdapter(this, tabTitles) }

    // The adapter is built over this list, so every change here is made in place and followed by a
    // notify call.
    private val records = ArrayList<PracticeRecord>()
    private val mAdapter by lazy { PracticeRecordAdapter(this, records) }

    private val presenter by lazy { PracticeRecordPresenter() }
    private var searchKey = ""
    // Holds the paperId from a row action, not a title, and is handed to the exam screens.
    private var paperTitle = ""
    private var practiceTitle = ""
    private var pageNum = 1


    override fun layoutId() = R.layout.activity_practice_record

    override fun initData() {
        presenter.attachView(this)
        // getStringExtra returns null when the extra is absent, so the elvis keeps the field
        // non-null.
        categoryId = intent.getStringExtra("") ?: ""
    }

    override fun initView() {
        // The status view is switched between loading, content, empty and error states by start,
        // dismissLoading, freshEmpty and showError.
        mLayoutStatusView = multiply
        tabLayoutManager = CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        record_tab_rl.layoutManager = tabLayoutManager
        record_tab_rl.adapter = mTabAdapter

        record_rl.layoutManager = LinearLayoutManager(this)
        record_rl.adapter = mAdapter
    }

    override fun initEvent() {
        // Selecting a tab repaints it with a partial payload, scrolls to it, swaps the search key
        // and reloads from page one.
        mTabAdapter.onTabSelectedListener = {
            mTabAdapter.notifyItemChanged(it, mTabAdapter.selectPayload)
            tabLayoutManager?.smoothScrollToPosition(record_tab_rl, RecyclerView.State(), it)
            searchKey = when (it) {
                0 -> ""
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                5 -> ""
                6 -> ""
                7 -> ""
                else -> ""
            }
            start()
        }

        // Unlike start, pull-to-refresh asks for page one without switching to the full-screen
        // loading state.
        refreshLayout.setOnRefreshListener {
            presenter.requestRecordSubjects(1, categoryId, searchKey)
        }
        refreshLayout.setOnLoadMoreListener {
            // Passes null instead of a page number, which leaves the choice of the next page to
            // the presenter.
            presenter.requestRecordSubjects(null, categoryId, searchKey)
        }

        // Actions 1 and 2 both load the paper's questions, but only 1 keeps the row's page index.
        // Action 3 makes a different request, action 4 opens the report with no request, and any
        // other value is ignored.
        mAdapter.setOnActionListener { actionType, paperId, title, type, pageIndex, questionCount ->
            when (actionType) {
                1 -> {
                    showLoadingDialog()
                    paperTitle = paperId
                    practiceTitle = title
                    examType = type
                    pageNum = pageIndex
                    count = questionCount
                    presenter.requestRecordDetail(paperId)
                }
                2 -> {
                    showLoadingDialog()
                    paperTitle = paperId
                    practiceTitle = title
                    examType = type
                    // a redo starts again at the first question
                    pageNum = 1
                    count = questionCount
                    presenter.requestRecordDetail(paperId)
                }
                3 -> {
                    showLoadingDialog()
                    presenter.requestRecords(paperId, 2)
                }
                4 -> {
                    ExamReportActivity.launch(this,paperId)
                }
            }
        }
    }

    override fun initToolBar() {
        titleName.text = ""
        titleRight.textSize = 10f
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    // Returning from a launched screen reloads page one, so the list is fetched again.
    override fun onRestart() {
        super.onRestart()
        start()
    }

    @SuppressLint("")
    override fun showRecordDetail(bean: PracticeRecordBean) {
        // Load-more is turned back on here because showError and freshEmpty turn it off.
        refreshLayout.setEnableLoadMore(true)
        titleRight.text = "" + bean.count + ""
        records.clear()
        records.addAll(bean.list)
        mAdapter.notifyDataSetChanged()
    }

    override fun showRecordList(bean: SubjectListBean) {
        // With an empty list a toast appears instead of a screen. Type 2 passes 0 as the count,
        // and an examType outside 1 to 3 opens nothing.
        if (bean.list.isNotEmpty()) {
            when (examType) {
                1 -> {
                    PracticeExamActivity.start(this, practiceTitle, bean, count, paperTitle, pageNum)
                }
                2 -> {
                    PracticeExamActivity.start(this, practiceTitle, bean, 0, paperTitle, pageNum)
                }
                3 -> {
                    PracticeTestActivity.start(this, practiceTitle, bean, paperTitle, pageNum)
                }
            }
        }else {
            ToastUtils.show("")
        }
    }

    // A null bean shows a toast instead of the analysis screen.
    override fun showRecordSubjects(bean: SubjectListBean?) {
        if (bean != null) {
            PracticeAnalysisActivity.launch(this,bean)
        }else {
            ToastUtils.show("")
        }
    }

    // Left empty because start already shows the full-screen loading state.
    override fun showLoading() {

    }

    // Clears every indicator at once: the status view, the dialog, and both the refresh and
    // load-more spinners. This lets one call close any kind of request.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        hideLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    // Turning off load-more stops scrolling from retrying a failed page. Network errors show the
    // no-network view without a toast.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) mLayoutStatusView?.showNoNetwork()
        else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    override fun setLoadMore(bean: List<PracticeRecord>) {
        // For example, with 20 records and 10 new ones, the insert is notified at range (20, 10).
        val start = records.size
        records.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }


    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestRecordSubjects(1, categoryId, searchKey)
    }

    private fun showLoadingDialog() {
        // Any earlier dialog is closed first, so repeated taps leave only one dialog on screen.
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this).apply { showDialog() }
    }

    private fun hideLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }
}
