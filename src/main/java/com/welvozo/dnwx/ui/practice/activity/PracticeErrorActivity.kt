/*
 * Shows one subject's wrong-answer collections and opens practice or analysis screens from them.
 * The subject id arrives in the intent and is read in initData, which also attaches the presenter.
 * start shows the loading state and asks for the detail, and showCollectDetail then fills the
 * shared collects list behind the adapter. Clicking a row shows the loading dialog and sends one
 * of two requests. showCollectSubjects and showCollectList open the next screen, and
 * dismissLoading clears the dialog and the refresh animations.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils as MessageToaster
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeCollect
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.practice.contract.PracticeCollectContract
import com.welvozo.dnwx.ui.practice.adapter.PracticeErrorAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeErrorPresenter
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import kotlinx.android.synthetic.main.activity_practice_error.*

/**
 * @description : 错题集
 **/
class PracticeErrorActivity : BaseActivity(), PracticeCollectContract.View2 {
    // Holds at most one dialog and is null while none is shown.
    private var loadingDialog: PracticeLoadingDialog? = null

    private fun dismissLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }

    private fun showLoadingDialog() {
        // Closes any dialog already open so that a second click does not stack dialogs.
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this)
        loadingDialog?.showDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun layoutId(): Int = R.layout.activity_practice_error

    private val presenter by lazy {
        PracticeErrorPresenter()
    }
    private var subjectId: String = ""

    companion object {
        fun launch(
            context: Context?, subject_id: String
        ) {
            val intent = Intent(context, PracticeErrorActivity::class.java)
            // The "SubjectId" key must match the key read in initData.
            intent.putExtra("SubjectId", subject_id)
            context?.startActivity(intent)
        }
    }

    override fun initData() {
        presenter.attachView(this)
        // Falls back to an empty string when the extra is missing.
        subjectId = intent.getStringExtra("SubjectId") ?: ""
    }

    // The adapter keeps this same list, so clearing and refilling it followed by
    // notifyDataSetChanged updates the rows.
    private val collects = arrayListOf<PracticeCollect>()

    private val adapter by lazy {
        PracticeErrorAdapter(this, collects)
    }

    private var title: String = ""

    override fun initEvent() {
        // An empty title sends requestCollectAdd. Otherwise the title is kept for
        // showCollectSubjects and requestCollectList is sent with the row's position.
        adapter.clickListener = { _title: String, position: String ->
            showLoadingDialog()
            if (_title.isEmpty()) {
                presenter.requestCollectAdd(subjectId, position)
            } else {
                title = _title
                presenter.requestCollectList(3, subjectId, position, 2)
            }
        }
        refreshLayout.setOnRefreshListener {
            presenter.requestCollectDetail(subjectId)
        }
    }

    override fun initToolBar() {
        titleName.text = "错题集"
        titleRight.textSize = 10f
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.config.setup(this)
        StatusBarHelper.config.setToolbar(this, toolbar)
    }

    override fun initView() {
        // Must run before start, because every status-view call uses a null-safe call and does
        // nothing while this is unset.
        mLayoutStatusView = multiply
        practice_error_rl.layoutManager = LinearLayoutManager(this)
        practice_error_rl.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the detail on return from a launched screen, so the counts shown are current
        // again.
        start()
    }

    override fun showError(msg: String, errorCode: Int) {
        // A network error shows only the no-network view. Any other error shows the error view and
        // toasts the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            MessageToaster.show(msg)
        }
    }

    override fun showLoading() {

    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestCollectDetail(subjectId)
    }

    @SuppressLint("SetTextI18n")
    override fun showCollectDetail(bean: PracticeCollectBean) {
        tv_tip.text = "每次最多随机抽取${bean.random_count}道题目!"
        // Adds up collect_count over the list. For example, counts of 3 and 5 give "共有8条".
        var number = 0
        bean.list.forEach {
            number += it.collect_count
        }
        titleRight.text = "共有${number}条"
        // An empty list shows the empty view and leaves collects unchanged.
        if (bean.list.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            collects.clear()
            collects.addAll(bean.list)
            adapter.notifyDataSetChanged()
        }
    }

    override fun showCollectSubjects(bean: SubjectListBean) {
        if (bean.list.isNotEmpty()) {
            // Uses the paper_id of the first subject in the list.
            PracticeTestActivity.start(
                this,
                title,
                bean,
                bean.list[0].paper_id
            )
        } else {
            MessageToaster.show("暂无试题")
        }
    }

    override fun showCollectList(bean: SubjectListBean) {
        if (!bean.list.isNullOrEmpty()) {
            PracticeAnalysisActivity.launch(this, bean)
        } else {
            MessageToaster.show("暂无试题")
        }
    }
}
