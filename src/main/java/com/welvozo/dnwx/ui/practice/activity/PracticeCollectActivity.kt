/*
 * Lists the user's favourite questions in groups for one subject and lets the user open a group
 * for review or a test. initData attaches the presenter and reads the subject id, and start shows
 * the loading view and requests the favourite status. showFavoriteDetail then fills the collects
 * list that the adapter renders and writes the total count into the toolbar. Tapping a group shows
 * a loading dialog and requests that group's questions, whose answer in showFavoriteSubjects or
 * showFavoriteList opens the analysis or test screen. onRestart calls start again, so the list
 * reloads whenever the user comes back.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeCollect
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.practice.contract.PracticeFavoriteContract
import com.welvozo.dnwx.ui.practice.adapter.PracticeCollectAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeCollectPresenter
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Describe：试题收藏页
 */
class PracticeCollectActivity : BaseActivity(), PracticeFavoriteContract.View2 {

    /**
     * At most one dialog is held here; showLoadingDialog closes the old one before making a new
     * one, and dismissLoading closes it.
     */
    private var loadingDialog: PracticeLoadingDialog? = null
    private var subjectId = ""
    /**
     * Name of the last tapped group, kept so showFavoriteList can pass it to the test screen.
     */
    private var title = ""

    private val collects = ArrayList<PracticeCollect>()
    private val mAdapter by lazy { PracticeCollectAdapter(this, collects) }
    private val presenter by lazy { PracticeCollectPresenter() }

    override fun layoutId(): Int = R.layout.activity_practice_collect

    private fun hideLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }

    private fun showLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this)
        loadingDialog?.showDialog()
    }

    override fun dismissLoading() {
        hideLoadingDialog()
        mLayoutStatusView?.showContent()
        // Both the refresh and the load-more animation are stopped, since this callback ends
        // whichever request was running.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    override fun initData() {
        presenter.attachView(this)
        subjectId = intent.getStringExtra("SubjectId") ?: ""
    }

    override fun initEvent() {
        mAdapter.setClickListener { name, it ->
            showLoadingDialog()
            // An empty name sends the plain favourites request; a non-empty one also stores the
            // name as title and sends the paged request with 2 as its last argument.
            if (name.isEmpty()) {
                presenter.requestFavorites(subjectId, it)
            } else {
                title = name
                presenter.requestFavoritesPage(subjectId, it, 2)
            }
        }
        // Pull to refresh asks for the status again without the full-page loading view that start
        // shows.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            presenter.requestFavoriteStatus(subjectId)
        }
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "收藏夹"
        findViewById<TextView>(R.id.titleRight).textSize = 10f
        findViewById<TextView>(R.id.titleRight).visibility = View.VISIBLE

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        StatusBarHelper.applyColor(this)
        StatusBarHelper.applyToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.multiply)
        findViewById<RecyclerView>(R.id.practice_collect_rl).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.practice_collect_rl).adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onRestart() {
        super.onRestart()
        start()
    }

    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()  //无网络
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    /**
     * Left empty because start shows the loading view and the adapter click shows the dialog.
     */
    override fun showLoading() {
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestFavoriteStatus(subjectId)
    }

    override fun showFavoriteSubjects(bean: SubjectListBean) {
        if (bean.list.isNullOrEmpty()) {
            ToastUtils.show("暂无试题")
        } else {
            PracticeAnalysisActivity.launch(this, bean, 4)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showFavoriteDetail(bean: PracticeCollectBean) {
        var count = 0
        findViewById<TextView>(R.id.tv_tip).text = "每次最多随机抽取${bean.random_count}道题目!"
        // Sums collect_count over every group, so groups holding 3 and 5 give the title （共有8条收藏）.
        bean.list.forEach {
            count += it.collect_count
        }
        findViewById<TextView>(R.id.titleRight).text = "（共有${count}条收藏）"
        // With an empty list the old collects stay in place and only the empty view is shown.
        if (bean.list.isEmpty()) {
            mLayoutStatusView?.showEmpty()  //无数据
        } else {
            collects.clear()
            collects.addAll(bean.list)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun showFavoriteList(bean: SubjectListBean) {
        if (bean.list.isNullOrEmpty()) {
            ToastUtils.show("暂无试题")
        } else {
            // paper_id comes from the first question; the emptiness check above ensures index 0
            // exists.
            PracticeTestActivity.start(this, title, bean, bean.list[0].paper_id)
        }
    }

    companion object Launcher {

        fun launch(context: Context?, subject_id: String) {
            // The subject id goes under the SubjectId key, which initData reads back.
            val intent = Intent(context, PracticeCollectActivity::class.java)
            intent.putExtra("SubjectId", subject_id)
            context?.startActivity(intent)
        }
    }
}
