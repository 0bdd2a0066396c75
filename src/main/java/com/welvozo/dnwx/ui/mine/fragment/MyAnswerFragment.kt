/*
 * Shows the user's answers as a paged, pull-to-refresh list with an edit mode for multi-select
 * deletion. The first page is requested in lazyLoad, and the presenter replies through the View2
 * callbacks. showMyAnswers replaces the list, setLoadMore appends to it, and freshEmpty,
 * setLoadComplete and showError adjust the refresh layout. The answers list is shared with the
 * adapter, while check_whole and tv_select_sum mirror the adapter's selection. initView must
 * attach the presenter before any request is made.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyAnswerListBean
import com.welvozo.dnwx.ui.mine.activity.QuizActivity
import com.welvozo.dnwx.ui.mine.adapter.MyQuizAdapter
import com.welvozo.dnwx.ui.mine.contract.MyAnswerContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.MyAnswerPresenter
import com.app.utils.CourseLauncher
import com.welvozo.dnwx.view.popwindow.AnswerPopupWindow

import kotlinx.android.synthetic.main.fragment_my_answer.*

class MyAnswerFragment : BaseFragment(),MyAnswerContract.View2 {
    private var popWindow:AnswerPopupWindow? = null

    companion object {
        fun newInstance(): MyAnswerFragment {
            return MyAnswerFragment()
        }
    }

    // This is the same list instance the adapter holds, so every clear or addAll here changes the
    // adapter's data and must be followed by a notify call.
    private val answers = arrayListOf<MyAnswerListBean>()

    // Created lazily so the adapter is built on first use in initView, once the fragment has a
    // context.
    private val adapter: MyQuizAdapter by lazy { MyQuizAdapter(context,answers) }

    private val presenter:MyAnswerPresenter by lazy { MyAnswerPresenter() }

    // Leaves edit mode, drops the removed items and reloads the first page when the list runs short
    override fun showSearchResult(msg: String) {
        ToastUtils.cancel()
        if (adapter?.data?.size == 0){
            mLayoutStatusView?.showEmpty()
        }
        ToastUtils.cancel()
        edit_ly.visibility = View.GONE
        tv_delete.visibility =View.GONE
        adapter.setSelectMode(false)
        check_whole.isChecked = false
        tv_select_sum.text = "已选${adapter.getSelectedIds().size}个"
        adapter.removeData()
        // The first page is reloaded after a deletion leaves fewer than 20 rows. For example, 25
        // rows with 10 deleted leaves 15, which triggers a reload of page 1.
        if (adapter.data.size < 20){
            presenter.requestAnswerPage(1)
        }
        (activity as QuizActivity).updateEditButton()
    }

    // Both refresh and load-more are finished here, so whichever gesture started the request stops
    // animating.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    // Load-more is turned off so an empty list cannot page further. showMyAnswers turns it back
    // on.
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    // Replaces the whole list and re-enables load-more. Any selection made in edit mode is dropped
    // because the rows it referred to have been replaced.
    override fun showMyAnswers(bean: List<MyAnswerListBean>) {
        refreshLayout.setEnableLoadMore(true)
        answers.clear()
        answers.addAll(bean)
        adapter.notifyDataSetChanged()
        if (adapter.isSelectMode()) {
            check_whole.isChecked = false
            adapter.clearSelection()
            tv_select_sum.text = "已选0个"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // Passes the checkbox's new checked state to the adapter, which selects or clears every
        // row.
        check_whole.setOnClickListener {
            check_whole.isChecked?.let { it1 ->
                adapter.selectAll(
                    it1
                )
            }
        }

        // The adapter reports its all-selected state here, so the checkbox and the count stay in
        // step when single rows are toggled.
        adapter.selectAllListener = {  isChecked ->
            check_whole.isChecked = isChecked
            tv_select_sum.text = "已选${adapter.getSelectedIds().size}个"
        }

        // 设置刷新监听
        refreshLayout.setOnRefreshListener {
            // A refresh always restarts from page 1.
            presenter.requestAnswerPage(1)
        }
        // 设置加载更多监听
        refreshLayout.setOnLoadMoreListener {
            presenter.requestAnswerPage(null)
        }
        // Opens a popup for the clicked item, anchored to the bottom of the refresh layout. This
        // assumes the context is an Activity.
        adapter.itemClickListener = {
            popWindow = AnswerPopupWindow.create(context as Activity, it)
            popWindow?.show(refreshLayout, Gravity.BOTTOM,0,0)
        }
        // Nothing happens with an empty selection. Otherwise a confirmation is shown first, and
        // the loading dialog appears only after the user confirms.
        tv_delete.setOnClickListener {
            if (adapter.getSelectedIds().isNotEmpty()) {
                BaseDialog.show(childFragmentManager, "数据删除后将无法找回\n确定删除?")
                    .setOnConfirmListener {
                        showLoadingDialog()
                        presenter.requestDeleteAnswers(adapter.getSelectedIds())
                    }
            }
        }
        adapter.chapterClickListener = {
            showLoadingDialog()
            presenter.requestMyAnswers(it)
        }
    }

    override fun initView() {
        // The presenter is attached before lazyLoad issues its first request. onDestroy detaches
        // it.
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_my_answer.layoutManager = LinearLayoutManager(context)
        rl_my_answer.adapter = adapter
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestAnswerPage(1)
    }

    override fun getLayoutId() = R.layout.fragment_my_answer

    override fun showLoading() {

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    // The inserted range starts at the old size. For example, 20 rows plus 10 new gives 30 rows,
    // so the range starts at 20 with a count of 10. When select-all is on in edit mode, the
    // appended rows are selected too.
    override fun setLoadMore(bean: List<MyAnswerListBean>) {
        answers.addAll(bean)
        adapter.notifyItemRangeInserted(answers.size - bean.size, bean.size)
        if (check_whole.isChecked && adapter.isSelectMode()){
            adapter.selectAll(true)
        }
    }

    // ERROR_1004 shows the no-network view without a toast. Any other code shows the error view
    // and a toast, and load-more is disabled in both cases.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            showToast(msg = msg)
        }
    }

    override fun showCourseDetail(bean: CourseDetailBean?, l: Long) {
        CourseLauncher.openCourse(this,bean,l)
    }

    // Entering edit mode resets the checkbox and the count to zero. Leaving it clears the
    // adapter's selection.
    fun setEditMode(isEdit:Boolean){
        if (isEdit){
            edit_ly.visibility = View.VISIBLE
            tv_delete.visibility =View.VISIBLE
            check_whole.isChecked = false
            tv_select_sum.text = "已选0个"
            adapter.setSelectMode(true)
        }else{
            edit_ly.visibility = View.GONE
            tv_delete.visibility =View.GONE
            adapter.setSelectMode(false)
            adapter.clearSelection()
        }
    }
}
