/*
 * Shows a paged list of challenge records for one subject, fetched through
 * PracticePkRecordPresenter and drawn by PkRecordAdapter from the records list both of them hold.
 * The presenter is attached in initData and detached in onDestroy, and start shows the loading
 * state before asking for the first page. Pull-to-refresh replaces the list through showPkRecords,
 * and load-more appends through setLoadMore. dismissLoading then shows the content and stops both
 * the refresh and load-more animations. Error and empty results switch the status view and turn
 * load-more off until a new first page arrives.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.pk.contract.PkRecordContract
import com.welvozo.dnwx.bean.PkRecordList
import com.welvozo.dnwx.ui.pk.adapter.PkRecordAdapter
import com.welvozo.dnwx.ui.pk.mvp.presenter.PracticePkRecordPresenter
import kotlinx.android.synthetic.main.activity_practice_pk_record.*

/**
 * 练习方式pk
 */
class PracticePkRecordActivity : BaseActivity() ,PkRecordContract.View2{
    private val presenter by lazy { PracticePkRecordPresenter() }
    // The adapter keeps this same list, so it must be changed in place and then notified, never
    // reassigned.
    private val records = ArrayList<PkRecordList>()
    private val mAdapter by lazy { PkRecordAdapter(this,records) }
    private var subjectId = ""

    companion object{
        /**
         * The subject id travels as the "subjectId" extra that initData reads back, and a null
         * context makes the call do nothing.
         */
        fun start(context: Context?,subject_id:String){
            val intent = Intent(context, PracticePkRecordActivity::class.java)
            intent.putExtra("subjectId",subject_id)
            context?.startActivity(intent)
        }
    }

    override fun initData() {
        presenter.attachView(this)
        // A missing extra falls back to an empty id, which is still sent to the presenter.
        subjectId = intent.getStringExtra("subjectId") ?: ""
    }

    override fun initToolBar() {
        toolbar.setNavigationOnClickListener { finish() }
        titleName.text = "挑战记录"
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setStatusBarColor(this, false)
        StatusBarHelper.setToolBarColor(this, toolbar)
    }

    override fun initEvent() {
        // Refresh asks for page 1, while load-more passes null instead of a page number.
        refreshLayout.setOnRefreshListener { presenter.requestPkRecords(subjectId,1) }
        refreshLayout.setOnLoadMoreListener { presenter.requestPkRecords(subjectId,null) }
    }

    override fun initView() {
        mLayoutStatusView = multiple
        record_rl.layoutManager = LinearLayoutManager(this)
        record_rl.adapter = mAdapter
    }

    override fun layoutId(): Int {return R.layout.activity_practice_pk_record}

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestPkRecords(subjectId,1)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoading() {}

    override fun setLoadMore(bean: List<PkRecordList>) {
        // The insert position is taken before adding, so with 20 rows and 10 new ones, positions
        // 20 to 29 are reported.
        val start = records.size
        records.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more stays off after a failure until showPkRecords turns it back on.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }

    }

    override fun setLoadComplete() { refreshLayout.finishLoadMoreWithNoMoreData() }
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showPkRecords(bean: List<PkRecordList>) {
        // A successful first page turns load-more back on, because earlier errors or empty results
        // switched it off.
        refreshLayout.setEnableLoadMore(true)
        records.clear()
        records.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }
}
