/*
 * Shows a paged, refreshable list of learning records for one type taken from the fragment
 * arguments, and opens a course when a record is tapped. initView reads the type and attaches this
 * view to the presenter, and lazyLoad then requests page 1. The presenter answers through the
 * View2 callbacks, which replace or extend the shared records list, and dismissLoading stops every
 * indicator. A tap goes back to the presenter, whose course result arrives in showCourseProgress
 * or showCourseDetail and is passed to CourseLauncher.
 */
package com.welvozo.dnwx.ui.mine.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.ui.mine.contract.LearnRecordContract
import com.welvozo.dnwx.ui.mine.adapter.LearnRecordAdapter
import com.welvozo.dnwx.ui.mine.mvp.presenter.LearnRecordPresenter
import com.app.utils.CourseLauncher
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import android.os.Bundle
import kotlinx.android.synthetic.main.fragment_learn_record.*

class LearnRecordFragment : BaseFragment(), LearnRecordContract.View2 {
    companion object {
        const val EMPTY_VALUE = ""
        const val VALUE_ZERO = "0"
        const val VALUE_TWO = "2"

        /**
         * The type is stored under the key "Type", which initView reads; if the keys differ, type
         * stays empty.
         */
        fun newInstance(type: String): LearnRecordFragment {
            val fragment = LearnRecordFragment()
            val bundle = Bundle().apply {
                putString("Type", type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    // The adapter holds this same list, so the fragment changes it in place: showLearnRecords
    // replaces the contents and setLoadMore appends to them.
    private val records: ArrayList<LearnRecordBean> = ArrayList()
    private val mAdapter by lazy { LearnRecordAdapter(context, records) }
    private val presenter by lazy { LearnRecordPresenter() }

    private var type = ""

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Refresh asks for page 1 explicitly, while load-more passes null instead of a
                // page number.
                presenter.requestLearnRecordPage(type, 1)
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                presenter.requestLearnRecordPage(type, null)
            }
        })

        // The loading dialog opened here is closed by dismissLoading once the presenter reports
        // back.
        mAdapter.onItemClick = {
            showLoadingDialog()
            // Lecture type 3 is opened as a free course
            if (it.lecturetype_val == 3) {
                presenter.requestFreeCourseDetail(it.course_id)
            } else {
                presenter.requestLearnRecords(it.node_id)
            }
        }
    }


    override fun initView() {
        type = arguments?.getString("Type") ?: ""
        // This must run before lazyLoad, because lazyLoad sends a request through the presenter.
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_record.layoutManager = LinearLayoutManager(context)
        rl_record.isNestedScrollingEnabled = false
        rl_record.adapter = mAdapter
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestLearnRecordPage(type, 1)
    }

    override fun showLoading() {
    }

    override fun showLearnRecords(bean: List<LearnRecordBean>) {
        // Load-more is turned back on here because freshEmpty and showError turn it off.
        refreshLayout.setEnableLoadMore(true)
        records.clear()
        records.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun setLoadMore(bean: List<LearnRecordBean>) {
        records.addAll(bean)
        // With 10 records and 5 new ones, the size becomes 15, so the range starts at 15 - 5 = 10
        // with a count of 5.
        mAdapter.notifyItemRangeInserted(records.size - bean.size, bean.size)
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    // Load-more is disabled for every error. Network errors show only the no-network state, and
    // other errors show the error state and a toast.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun getLayoutId() = R.layout.fragment_learn_record

    override fun showCourseProgress(bean: CourseDetailBean?, id: Long) {
        // This path is reached from taps on lecture type 3.
        CourseLauncher.openFreeCourse(this, bean, id)
    }

    override fun showCourseDetail(bean: CourseDetailBean?, id: Long) {
        CourseLauncher.openCourse(this, bean, id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached from the view attached in initView, and the launcher's login
        // manager is released.
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to CourseLauncher after the default handling.
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
