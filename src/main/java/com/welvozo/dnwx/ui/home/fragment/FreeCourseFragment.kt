/*
 * Shows a two-column grid of free courses for one course id, loaded page by page through
 * FreeCoursePresenter and drawn by the CourseDetailView callbacks below. The id comes from the
 * "Id" argument set in newInstance. initView must run before lazyLoad so that the id, the attached
 * view and the adapter are ready. Sort choices, pull-to-refresh and load-more all call
 * requestFreeCourses with the current sortType, and the presenter answers through showFreeCourses
 * to replace the list or setLoadMore to append to it. Tapping a course requests its detail, which
 * is then handed to CourseLauncher.
 */
package com.welvozo.dnwx.ui.home.fragment

import android.app.Activity
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.FreeCourseList
import com.welvozo.dnwx.ui.home.contract.CourseDetailContract
import com.welvozo.dnwx.ui.home.adapter.FreeCourseAdapter
import com.welvozo.dnwx.ui.home.mvp.presenter.FreeCoursePresenter
import com.welvozo.dnwx.view.popwindow.CourseChoosePopup
import com.app.utils.CourseLauncher
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_free_course.*

class FreeCourseFragment : BaseFragment(), CourseDetailContract.CourseDetailView {

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_course
    }

    companion object {
        /**
         * The id is stored under key "Id", which initView reads back; if the key is missing,
         * courseId stays an empty string.
         */
        fun newInstance(id: String): FreeCourseFragment {
            val fragment = FreeCourseFragment()
            val bundle = Bundle()
            bundle.putString("Id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var courseId = ""
    // Null means the combined default order, and 1 to 4 come from the popup; every request passes
    // this value unchanged.
    private var sortType: Int? = null

    // The adapter holds this same list instance, so each change here must be followed by an
    // adapter notify call.
    private val courseList = arrayListOf<FreeCourseList>()

    private val mFreeCourseAdapter by lazy {
        FreeCourseAdapter(context, courseList)
    }

    private val presenter by lazy {
        FreeCoursePresenter()
    }

    override fun initView() {
        courseId = arguments?.getString("Id") ?: ""
        presenter.attachView(this)
        // The status view is assigned here because lazyLoad calls showLoading through a safe call,
        // which would do nothing while it is null.
        mLayoutStatusView = multiple
        rl_free_course.layoutManager = GridLayoutManager(context, 2)
        rl_free_course.adapter = mFreeCourseAdapter
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        // Page 1 starts a fresh list; load-more passes null instead.
        presenter.requestFreeCourses(courseId, sortType, 1)
    }

    override fun initEvent() {
        tv_course_choose.setOnClickListener {
            tv_course_choose.isSelected = true
            // A null sortType is mapped to 0, so the combined order is preselected in the popup.
            CourseChoosePopup.create(context as Activity, sortType ?: 0).run {

                show(it)
                // For -1, only the selected state is flipped and no request is made. For 0 to 4,
                // the label and sortType are set and page 1 is reloaded. Any other value reloads
                // page 1 with the sort unchanged.
                callback = {
                    when (it) {
                        -1 -> {
                            tv_course_choose.isSelected = !tv_course_choose.isSelected
                        }
                        0 -> {
                            tv_course_choose.text = "综合排序"
                            sortType = null
                            presenter.requestFreeCourses(courseId, sortType, 1)
                        }
                        1 -> {
                            tv_course_choose.text = "最新降序"
                            sortType = 1
                            presenter.requestFreeCourses(courseId, sortType, 1)
                        }
                        2 -> {
                            tv_course_choose.text = "最新升序"
                            sortType = 2
                            presenter.requestFreeCourses(courseId, sortType, 1)
                        }
                        3 -> {
                            tv_course_choose.text = "观看降序"
                            sortType = 3
                            presenter.requestFreeCourses(courseId, sortType, 1)
                        }
                        4 -> {
                            tv_course_choose.text = "观看升序"
                            sortType = 4
                            presenter.requestFreeCourses(courseId, sortType, 1)
                        }
                        else -> presenter.requestFreeCourses(courseId, sortType, 1)
                    }
                }
            }
        }
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter.requestFreeCourses(courseId, sortType, 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                presenter.requestFreeCourses(courseId, sortType, null)
            }

        })
        // The dialog opened here is closed by dismissLoading once the detail request finishes.
        mFreeCourseAdapter.listener = {
            showLoadingDialog()
            presenter.requestFreeCourseDetail(it)
        }
    }


    override fun showLoading() {

    }

    // Both the refresh and the load-more indicators are finished, whichever one was running.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    // Load-more stays disabled until a later showFreeCourses call turns it back on.
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // ERROR_1004 shows the no-network view without a toast; every other code shows the error
        // view and toasts msg.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun showFreeCourses(bean: List<FreeCourseList>) {
        refreshLayout.setEnableLoadMore(true)
        // The list is cleared and refilled in place, because the adapter keeps a reference to this
        // same list.
        courseList.clear()
        courseList.addAll(bean)
        mFreeCourseAdapter.notifyDataSetChanged()
    }

    override fun showPageNumber(pageNumber: Int) {
    }

    override fun showCourseDetail(bean: CourseDetailBean?, channelId: Long) {
        CourseLauncher.openCourse(this, bean, channelId)
    }

    override fun setLoadMore(bean: List<FreeCourseList>) {
        // For example, with 10 items already shown and 5 new ones, this calls
        // notifyItemRangeInserted(10, 5).
        val start = courseList.size
        courseList.addAll(bean)
        mFreeCourseAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the view attached in initView.
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are also forwarded to CourseLauncher, which is used by
        // showCourseDetail.
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
