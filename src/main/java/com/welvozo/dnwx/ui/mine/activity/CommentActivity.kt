/*
 * Shows the user's comments with pull-to-refresh and paging, a multi-select edit mode for deleting
 * comments, and opening the course behind a comment. The activity owns commentList, which the
 * adapter renders. The presenter replaces the list through showCommentList, appends to it through
 * setLoadMore, and reports a finished deletion through showCommentResult. Edit state is spread
 * across titleRight's label, check_whole, tv_select_sum and the adapter's edit mode, and the
 * handlers below change these together. The presenter is attached in initData and detached in
 * onDestroy, and start issues the first request.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CommentListBean
import com.welvozo.dnwx.ui.mine.adapter.CommentAdapter
import com.welvozo.dnwx.ui.mine.contract.CommentContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.CommentPresenter
import com.app.utils.CourseLauncher
import kotlinx.android.synthetic.main.activity_comment.*

class CommentActivity : BaseActivity(), CommentContract.View2 {

    // Handed to the adapter when it is built and only changed in place with clear and addAll.
    private val commentList: ArrayList<CommentListBean> = ArrayList()

    private val mAdapter: CommentAdapter by lazy { CommentAdapter(this, commentList) }

    private val presenter: CommentPresenter by lazy { CommentPresenter() }


    @SuppressLint("SetTextI18n")
    override fun showCommentResult(msg: String) {
        ToastUtils.showToast(this, "删除成功")
        titleRight.text = resources.getString(R.string.edit)
        edit_ly.visibility = View.GONE
        tv_delete.visibility = View.GONE
        mAdapter.setEditMode(false)
        check_whole.isChecked = false
        mAdapter.removeData()
        // The count is read after removeData, so it reflects whatever selection remains.
        tv_select_sum.text = "已选${mAdapter.getSelectedIds().size}个"
        // reload the first page when only a few items are left
        if (mAdapter.data.size < 20) {
            // For example, with 25 rows loaded and 8 deleted, 17 remain, which is under 20, so
            // page 1 is fetched again and showCommentList replaces the list.
            presenter.requestCommentList(1)
        }
    }

    // Ends every loading indicator this screen uses (status view, dialog, refresh and load-more),
    // whichever one was started.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun freshEmpty() {
        // With nothing to show, paging is turned off; showCommentList turns it back on.
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    // Replaces rather than appends, and re-enables what freshEmpty and showError turned off.
    override fun showCommentList(bean: List<CommentListBean>) {
        refreshLayout.setEnableLoadMore(true)
        titleRight.isEnabled = true
        commentList.clear()
        commentList.addAll(bean)
        mAdapter.notifyDataSetChanged()
        if (mAdapter.isEditMode()) {
            check_whole.isChecked = false
            // Earlier selected ids may point at rows that are no longer in the new list.
            mAdapter.clearSelected()
            tv_select_sum.text = "已选0个"
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_comment
    }

    override fun initData() {
        presenter.attachView(this)
        // Until this runs, the mLayoutStatusView?. calls do nothing.
        mLayoutStatusView = multiple
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // toggles between edit mode and normal mode
        titleRight.setOnClickListener {
            // The mode is read from the button's label: any text other than the cancel string
            // means normal mode.
            if (titleRight.text != resources.getString(R.string.cancel)) {
                titleRight.text = resources.getString(R.string.cancel)
                check_whole.isChecked = false
                tv_select_sum.text = "已选0个"
                edit_ly.visibility = View.VISIBLE
                tv_delete.visibility = View.VISIBLE
                mAdapter.setEditMode(true)
            } else {
                titleRight.text = resources.getString(R.string.edit)
                edit_ly.visibility = View.GONE
                tv_delete.visibility = View.GONE
                mAdapter.setEditMode(false)
                mAdapter.clearSelected()
            }
        }
        check_whole.setOnClickListener {
            // By the time the click listener runs, isChecked already holds the new state, which is
            // then applied to every row.
            mAdapter.selectAll(check_whole.isChecked)
        }
        // Keeps the box and the count in step when rows are toggled one by one.
        mAdapter.setSelectAllListener { isSelectAll ->
            check_whole.isChecked = isSelectAll
            tv_select_sum.text = "已选${mAdapter.getSelectedIds().size}个"
        }
        mAdapter.setChapterClickListener { node_id ->
            showLoadingDialog()
            presenter.requestCourseDetail(node_id)
        }

        tv_delete.setOnClickListener {
            // Nothing happens with an empty selection, and the loading dialog appears only after
            // the user confirms.
            if (!mAdapter.getSelectedIds().isEmpty()) {
                BaseDialog.show(supportFragmentManager, "评论删除后将无法找回\n确定删除?").setOnConfirmListener {
                    showLoadingDialog()
                    presenter.deleteComments(mAdapter.getSelectedIds())
                }
            }
        }
        refreshLayout.setOnRefreshListener { presenter.requestCommentList(1) }
        // Refresh always asks for page 1, while load-more passes null and leaves the next page to
        // the presenter.
        refreshLayout.setOnLoadMoreListener { presenter.requestCommentList(null) }
    }

    override fun initToolBar() {
        titleName.text = "我的评论"
        titleRight.text = resources.getString(R.string.edit)
        titleRight.visibility = View.VISIBLE

       toolbar.setNavigationOnClickListener{finish()}
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbarPadding(this,toolbar)
    }

    override fun initView() {
        rl_comment.layoutManager = LinearLayoutManager(this)
        rl_comment.adapter = mAdapter
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun showLoading() {

    }

    override fun setLoadComplete() {
        // Stops further load-more requests.
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<CommentListBean>) {
        commentList.addAll(bean)
        // For example, with 20 rows already loaded and 10 new ones, the size becomes 30 and rows
        // 20 to 29 are inserted.
        mAdapter.notifyItemRangeInserted(commentList.size - bean.size, bean.size)
        // While select-all is active in edit mode, the newly appended rows are selected too.
        if (check_whole.isChecked && mAdapter.isEditMode()) {
            mAdapter.selectAll(true)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
        // After any error the edit toggle is disabled until showCommentList enables it again.
        titleRight.isEnabled = false
    }


    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestCommentList(1)
    }

    // The answer to the requestCourseDetail call made from a chapter click.
    override fun showCourseDetail(bean: CourseDetailBean?, courseId: Long) {
        CourseLauncher.openCourse(this, bean, courseId)
    }

    companion object Launcher {
        /**
         * A null context is ignored.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, CommentActivity::class.java)
                it.startActivity(intent)
            }
        }
    }
}
