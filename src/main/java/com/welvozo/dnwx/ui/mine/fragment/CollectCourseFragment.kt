/*
 * Shows the user's collected courses in a pull-to-refresh list, with CollectCoursePresenter doing
 * the requests and answering through the View2 callbacks below. A refresh asks for page 1 and
 * replaces the list, while load-more appends. Both go into the shared courses list that the
 * adapter renders. setEditMode turns on selection mode, which shows the select-all box, the
 * selected count and the delete button. A confirmed delete calls cancelCollectCourses, and
 * cancelCollectSuccess then resets the editing UI and tells CollectActivity. The presenter is
 * attached in initView and detached in onDestroy.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.ui.mine.activity.CollectActivity
import com.welvozo.dnwx.ui.mine.adapter.CollectCourseAdapter
import com.welvozo.dnwx.ui.mine.contract.CollectCourseContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.CollectCoursePresenter
import com.app.utils.CourseLauncher
import kotlinx.android.synthetic.main.fragment_collect_course.*

class CollectCourseFragment : BaseFragment(), CollectCourseContract.View2 {

    companion object {
        fun newInstance(): CollectCourseFragment {
            return CollectCourseFragment()
        }
    }

    // The adapter holds this same list instance, so the fragment changes rows by mutating it and
    // then notifying the adapter.
    private val courses = ArrayList<CollectCourseBean>()
    // Created lazily on first access, which happens in initView.
    private val mCourseAdapter by lazy { CollectCourseAdapter(context, courses) }
    private val presenter by lazy { CollectCoursePresenter() }

    override fun getLayoutId(): Int = R.layout.fragment_collect_course

    override fun initView() {
        // Attached before any request, so the presenter has a view to call back.
        presenter.attachView(this)
        // The status calls below show loading, content, error and no-network states through this
        // reference.
        mLayoutStatusView = course_multiple

        rl_collect_course.layoutManager = LinearLayoutManager(context)
        rl_collect_course.adapter = mCourseAdapter
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        refreshLayout.setOnRefreshListener {
            // Page 1 reloads from the start, and the result arrives in showCollectCourses.
            presenter.requestCollectCourses(1)
        }

        refreshLayout.setOnLoadMoreListener {
            // Passes null instead of a page number, and the results arrive in setLoadMore.
            presenter.requestCollectCourses(null)
        }

        // The adapter reports whether every row is selected, and the box and the count label
        // follow that state.
        mCourseAdapter.selectAllListener = { isSelected ->
            check_whole.isChecked = isSelected
            tv_select_sum.text = "已选${mCourseAdapter.getSelectedCourseIds().size}个"
        }
        mCourseAdapter.itemClickListener = { bean ->
            showLoadingDialog()
            if (bean.lectureType == 3) {
                presenter.requestFreeCourseDetail(bean.course_id)
            } else {
                presenter.cancelCollect(bean.node_id)
            }
        }

        // Reads the box state after the click has already toggled it.
        check_whole.setOnClickListener { mCourseAdapter.selectAll(check_whole.isChecked) }

        tv_delete.setOnClickListener {
            // With nothing selected, tapping delete does nothing and shows no dialog.
            if (mCourseAdapter.getSelectedCourseIds().isNotEmpty()) {
                BaseDialog.show(childFragmentManager, "数据删除后将无法找回\n确定删除?")
                    .setOnConfirmListener {
                        showLoadingDialog()
                        presenter.cancelCollectCourses(mCourseAdapter.getSelectedCourseIds())
                    }
            }
        }
    }

    override fun lazyLoad() {
        // The loading state stays until dismissLoading switches to content.
        mLayoutStatusView?.showLoading()
        presenter.requestCollectCourses(1)
    }


    override fun showLoading() {
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more stays off after a failure until showCollectCourses turns it back on.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) mLayoutStatusView?.showNoNetwork()
        else {
            mLayoutStatusView?.showError()
            showToast(msg)
        }
    }

    override fun showCollectCourses(bean: List<CollectCourseBean>) {
        refreshLayout.setEnableLoadMore(true)
        // Replaces the list instead of appending, so old selections may point at rows that are
        // gone and are cleared below.
        courses.clear()
        courses.addAll(bean)
        mCourseAdapter.notifyDataSetChanged()

        if (mCourseAdapter.isSelectionMode()) {
            check_whole.isChecked = false
            mCourseAdapter.deselectAll()
            tv_select_sum.text = "已选0个"
        }
    }


    override fun setLoadMore(bean: List<CollectCourseBean>) {
        courses.addAll(bean)
        // The insert starts at the old size, so with 20 rows plus 10 new ones, the size is 30 and
        // 10 rows are inserted at 20.
        mCourseAdapter.notifyItemRangeInserted(courses.size - bean.size, bean.size)
        // Keeps select-all in effect for the newly appended rows.
        if (check_whole.isChecked && mCourseAdapter.isSelectionMode()) {
            mCourseAdapter.selectAll(true)
        }
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        // This is the same status view that was assigned to mLayoutStatusView.
        course_multiple.showEmpty()
    }

    override fun cancelCollectSuccess(msg: String) {
        ToastUtils.show()
        check_whole.isChecked = false
        tv_select_sum.text = "已选0个"
        edit_ly.visibility = View.GONE
        tv_delete.visibility = View.GONE

        mCourseAdapter.removeData()
        mCourseAdapter.setSelectionMode(false)

        // When fewer than 20 rows remain after removal, page 1 is requested again to refill the
        // list.
        if (mCourseAdapter.data.size < 20) {
            presenter.requestCollectCourses(1)
        }
        (activity as CollectActivity).resetEditing(1)
    }

    override fun showCourseDetail(bean: CourseDetailBean?, courseId: Long) {
        CourseLauncher.openCourse(this, bean, courseId)
    }

    override fun showCoursePreview(bean: CourseDetailBean?, courseId: Long) {
        CourseLauncher.openFreeCourse(this, bean, courseId)
    }

    // Entering edit mode resets the box and the count to zero, and leaving it clears every
    // selection.
    fun setEditMode(isEdit: Boolean) {
        if (isEdit) {
            edit_ly.visibility = View.VISIBLE
            tv_delete.visibility = View.VISIBLE
            check_whole.isChecked = false
            tv_select_sum.text = "已选0个"
            mCourseAdapter.setSelectionMode(true)
        } else {
            edit_ly.visibility = View.GONE
            tv_delete.visibility = View.GONE

            mCourseAdapter.setSelectionMode(false)
            mCourseAdapter.deselectAll()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so CourseLauncher can handle permissions it asked for.
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }
}
