/*
 * Shows a course's learning record entries in a pull-to-refresh, load-more list and opens a course
 * when an entry is tapped. The course id comes from the "ID" extra and is read in initData, which
 * must happen before start or a refresh asks the presenter for page 1. The presenter answers
 * through the View2 callbacks: showDetailRecords replaces the list, setLoadMore appends to it and
 * setLoadComplete ends paging. showError and freshEmpty switch the status view and turn load-more
 * off. A tapped entry is resolved to a CourseDetailBean, which is handed to CourseLauncher.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LearnRecordDetailBean
import com.welvozo.dnwx.ui.mine.adapter.LearnRecordDetailAdapter
import com.welvozo.dnwx.ui.mine.contract.LearnRecordDetailContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.LearnRecordDetailPresenter
import com.app.utils.CourseLauncher
import kotlinx.android.synthetic.main.activity_learn_record_detail.*

class LearnRecordDetailActivity : BaseActivity(), LearnRecordDetailContract.View2 {


    companion object {
        /**
         * Does nothing when the context is null. The id is stored under the same "ID" key that
         * initData reads back.
         */
        fun start(context: Context?, courseId: String) {
            if (context == null) return
            val intent = Intent(context, LearnRecordDetailActivity::class.java)
            intent.putExtra("ID", courseId)
            context?.startActivity(intent)
        }
    }


    override fun layoutId(): Int = R.layout.activity_learn_record_detail

    // Stays empty until initData reads the extra. A missing extra also leaves it empty, and that
    // empty value is still sent with every page request.
    private var courseId: String = ""

    // This backing list is shared with the adapter, so every change made here must be followed by
    // a notify call on mAdapter.
    private val dataList = ArrayList<LearnRecordDetailBean>()
    private val mAdapter by lazy {
        LearnRecordDetailAdapter(this, dataList)
    }
    private val presenter: LearnRecordDetailPresenter by lazy {
        LearnRecordDetailPresenter()
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun initData() {
        presenter.attachView(this)
        courseId = intent.getStringExtra("ID") ?: ""
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener { presenter.requestRecordDetailPage(courseId, 1) }
        refreshLayout.setOnLoadMoreListener {
            // Passes null instead of a page number, so the presenter decides which page comes
            // next.
            presenter.requestRecordDetailPage(courseId, null)
        }
        mAdapter.onItemClick = {
            showLoadingDialog()
            if (it.lecture_type == 3) {
                presenter.requestFreeCourseDetail(it.course_id)
            } else {
                presenter.requestRecordDetail(it.node_id)
            }
        }
    }

    override fun initToolBar() {
        titleName.text = "明细记录"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.applyStatusBar(this)
        StatusBarHelper.fitStatusBar(this, toolbar)
    }

    override fun initView() {
        mLayoutStatusView = multiple
        content_rl.layoutManager = LinearLayoutManager(this)
        content_rl.setAdapter(mAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        CourseLauncher.releaseLoginManager();
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        CourseLauncher.onRequestPermissionsResult(this@LearnRecordDetailActivity, requestCode, permissions, grantResults);
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<LearnRecordDetailBean>) {
        dataList.addAll(bean)
        // The new rows start where the old list ended. With 10 rows and 5 new ones, the size
        // becomes 15, so rows 10 to 14 are announced.
        mAdapter.notifyItemRangeInserted(dataList.size - bean.size, bean.size)
    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more stays off after a failure until showDetailRecords turns it back on.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showMessage(msg)
        }
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestRecordDetailPage(courseId, 1)
    }

    override fun showDetailRecords(bean: List<LearnRecordDetailBean>) {
        refreshLayout.setEnableLoadMore(true)
        // This replaces the rows rather than appending, so a refresh to page 1 discards every row
        // loaded earlier.
        dataList.clear()
        dataList.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun showCourseProgress(bean: CourseDetailBean?, id: Long) {
        CourseLauncher.openFreeCourse(this@LearnRecordDetailActivity, bean, id)
    }

    override fun showCourseDetail(bean: CourseDetailBean?, id: Long) {
        CourseLauncher.openCourse(this@LearnRecordDetailActivity, bean, id)
    }


}
