/*
 * Shows the user's quiz questions as a paged list with pull-to-refresh, load-more, multi-select
 * delete, an answers popup and launching of a course node. It is the view half of
 * CourseAnswerPresenter: clicks and refresh gestures call presenter requests, and the presenter
 * answers through the show* and dismissLoading callbacks. The quizList, the adapter's selection
 * mode and the popup are state shared across those callbacks. The presenter must be attached in
 * initView before lazyLoad or any listener fires a request.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils as Toasts
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseAnswerListBean
import com.welvozo.dnwx.bean.CourseQuizListBean
import com.welvozo.dnwx.ui.mine.activity.QuizActivity
import com.welvozo.dnwx.ui.mine.adapter.CourseQuizAdapter
import com.welvozo.dnwx.ui.mine.contract.CourseQuizContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.CourseAnswerPresenter
import com.app.utils.CourseLauncher
import com.welvozo.dnwx.view.popwindow.QuizPopup
import kotlinx.android.synthetic.main.fragment_course_answer.*

/**
 * Description: 答案
 */
class CourseAnswerFragment : BaseFragment(),CourseQuizContract.View2 {
    // Backing list shared by reference with the adapter; showQuizList replaces its contents while
    // showQuizResults appends to it.
    private val quizList: ArrayList<CourseQuizListBean> = ArrayList()
    private val mCourseAdapter by lazy { CourseQuizAdapter(context, quizList) }
    private val presenter by lazy {CourseAnswerPresenter()}
    // Built on each item click and then filled later by showQuizAnswer and showAnswerList, so it
    // must exist before the answers arrive.
    private var popupWindow : QuizPopup? = null
    // Kept so that loading more answers in the popup can reuse the clicked question's id.
    private var selectedQuiz : CourseQuizListBean ? = null

    companion object {
        fun newInstance(): CourseAnswerFragment {
            return CourseAnswerFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_answer
    }

    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_course_answer.layoutManager = LinearLayoutManager(context)
        rl_course_answer.adapter  = mCourseAdapter
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // The header checkbox drives the adapter, and the adapter's select-all callback writes the
        // state and the selected count back.
        check_whole.setOnClickListener{ mCourseAdapter.selectAll(check_whole.isChecked) }
        mCourseAdapter.setSelectAllListener { isSelectAll ->
            check_whole.isChecked = isSelectAll
            tv_select_sum.text = "已选${mCourseAdapter.getSelectedQuestionIds().size}个"
        }
        // Refresh passes 1 for the first page, while load-more passes null so the presenter picks
        // the next page.
        refreshLayout.setOnRefreshListener { presenter.requestQuizList(1) }
        refreshLayout.setOnLoadMoreListener { presenter.requestQuizList(null) }
        //删除
        tv_delete.setOnClickListener{
            // With nothing selected, no confirmation dialog is shown and no delete request is
            // sent.
            if (mCourseAdapter.getSelectedQuestionIds().isEmpty()) return@setOnClickListener
            BaseDialog.show(childFragmentManager,"数据删除后将无法找回\n确定删除?").setOnConfirmListener{
                showLoadingDialog()
                presenter.deleteQuizAnswers(mCourseAdapter.getSelectedQuestionIds())
            }
        }
        //答案
        mCourseAdapter.setItemClickListener {
            showLoadingDialog()
            selectedQuiz = it
            // The popup is created before the request so the answer callbacks have a target.
            popupWindow = QuizPopup.create( context as Activity , selectedQuiz)
            // Requests page 1 of answers; later pages go through the popup's loadMoreListener with
            // null.
            presenter.requestCourseAnswers(it.question_id,1)
        }

        //打开课程节点
        mCourseAdapter.setPlayListener {node_id ->
            showLoadingDialog()
            presenter.requestQuizAnswers(node_id)
        }
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestQuizList(1)
    }

    override fun showQuizList(bean: List<CourseQuizListBean>) {
        refreshLayout.setEnableLoadMore(true)
        quizList.clear()
        quizList.addAll(bean)
        mCourseAdapter.notifyDataSetChanged()
        // The items have just been replaced, so any old selection and the header count are reset
        // to zero.
        if(mCourseAdapter.isSelectMode()){
            check_whole.isChecked = false
            mCourseAdapter.clearSelection()
            tv_select_sum.text = "已选0个"
        }
    }

    override fun showQuizResults(bean: List<CourseQuizListBean>) {
        quizList.addAll(bean)
        // The insert start is the old size; with 20 items and 10 new ones, positions 20 to 29 are
        // inserted starting at 30 - 10 = 20.
        mCourseAdapter.notifyItemRangeInserted(quizList.size - bean.size, bean.size)
        // While select-all is on, newly loaded items are selected too so the header stays
        // accurate.
        if(check_whole.isChecked && mCourseAdapter.isSelectMode()){
            mCourseAdapter?.selectAll(true)
        }
    }



    // Turns off load-more and switches the status layout to its empty view.
    override fun showQuizFinished() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }
    override fun showCourseDetail(bean: CourseDetailBean?, courseId: Long) {
        CourseLauncher.openCourse(this, bean, courseId);
    }
    override fun showQuizAnswer(count:String,bean: List<CourseAnswerListBean>) {
        popupWindow?.updateAnswers(count,bean)

        popupWindow?.show(refreshLayout,Gravity.BOTTOM,0,0)
        // Reassigned on every first-page answer load, so it always pages the most recently clicked
        // question.
        popupWindow?.loadMoreListener = {
            presenter.requestCourseAnswers(selectedQuiz?.question_id.toString(),null)
        }
    }

    override fun showAnswerList(bean: List<CourseAnswerListBean>) {
        popupWindow?.appendAnswers(bean)
    }

    override fun showEmptyQuiz() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun showLoading() {
    }

    // Runs after any request, so it ends every kind of indicator: status layout, dialog, refresh
    // and load-more.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
    // Network errors get the no-network view without a toast; other errors show the error view
    // plus the message.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            Toasts.show(this,msg)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showSubmitResult(msg: String) {
        ToastUtils.dismiss()
        // Shows the empty view if the adapter holds no data at this point, before removeData runs.
        if(mCourseAdapter.data.size==0 ){
            mLayoutStatusView?.showEmpty()
        }
        ToastUtils.dismiss()
        edit_ly.visibility = View.GONE
        tv_delete.visibility  = View.GONE
        mCourseAdapter.setSelectMode(false)
        check_whole.isChecked = false
        tv_select_sum.text = "已选${mCourseAdapter.getSelectedQuestionIds().size}个"
        mCourseAdapter.removeData()
        // Refills from page 1 when fewer than 20 items remain; with 25 items and 10 deleted, 15 is
        // below 20, so the list reloads.
        if(mCourseAdapter.data.size<20){
            presenter.requestQuizList(1)
        }
        (activity as QuizActivity).updateEditButton()
    }

    // Called by the host. True shows the edit bar with a zeroed count and enters select mode;
    // false hides it and drops the selection.
    fun setEditMode(mode: Boolean) {
        if(mode){
            edit_ly.visibility = View.VISIBLE
            tv_delete.visibility  = View.VISIBLE
            check_whole.isChecked = false
            tv_select_sum.text = "已选0个"
            mCourseAdapter.setSelectMode(true)
        }else{
            edit_ly.visibility = View.GONE
            tv_delete.visibility  = View.GONE
            mCourseAdapter.setSelectMode(false)
            mCourseAdapter.clearSelection()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        CourseLauncher.releaseLoginManager();
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results so that CourseLauncher can continue opening a course that
        // needed them.
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }



}
