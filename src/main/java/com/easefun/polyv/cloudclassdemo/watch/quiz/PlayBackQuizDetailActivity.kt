/*
 * Shows one question from a playback quiz list with its paginated answers, and lets the user post
 * a new answer. The question comes in through the companion's static currentQuiz, which start sets
 * before launching. initView renders the question, and loadData asks the presenter for page 1. The
 * presenter answers through the View2 callbacks: showFirstPage replaces the list, showMorePage
 * appends to it, and finishLoading and onError drive the refresh layout and the status view.
 * answerList is shared between these callbacks and the adapter, which reads the same list
 * instance.
 */
package com.easefun.polyv.cloudclassdemo.watch.quiz

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.request.RequestOptions
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.CommonUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode as ErrorCodes
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.BackQuizList
import com.easefun.polyv.cloudclassdemo.bean.QuizAnswerBean
import com.easefun.polyv.cloudclassdemo.bean.QuizAnswerList
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.contract.PlayBackQuizContract
import com.easefun.polyv.cloudclassdemo.watch.quiz.adapter.BackQuizDetailAdapter
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.presenter.PlayBackQuizDetailPresenter
import com.easefun.polyv.commonui.utils.imageloader.glide.progress.GlideProgressManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_back_quiz_detail.*

class PlayBackQuizDetailActivity : BaseActivity(), PlayBackQuizContract.View2 {

    // The adapter holds this same answerList instance, so the callbacks change the list and then
    // only notify the adapter.
    private val mAdapter by lazy { BackQuizDetailAdapter(this, answerList) }

    private val presenter by lazy { PlayBackQuizDetailPresenter() }

    private val answerList = ArrayList<QuizAnswerList>()

    companion object {

        // Held in the companion, so every instance of the activity shares it and each start call
        // replaces it.
        private var currentQuiz: BackQuizList? = null

        fun start(context: Context?, bean: BackQuizList) {
            currentQuiz = bean
            context?.startActivity(Intent(context, PlayBackQuizDetailActivity::class.java))
        }
    }

    override fun onDetach() {

    }

    override fun showFirstPage(bean: QuizAnswerBean) {
        // Load-more is switched back on here because onError and onNoMoreData switch it off.
        tv_num.text = bean.count.toString() + "个回答"
        refreshLayout.setEnableLoadMore(true)
        answerList.clear()
        answerList.addAll(bean.list)
        mAdapter.notifyDataSetChanged()
    }

    override fun showMorePage(bean: List<QuizAnswerList>) {
        // The inserted range starts at the old size. With 10 answers and 5 new ones, items 10 to
        // 14 are announced.
        val start = answerList.size
        answerList.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    // A network failure shows the no-network view without a toast. Any other code shows the error
    // view and toasts the message.
    override fun onError(msg: String, code: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (code == ErrorCodes.NETWORK_ERROR) {
            statusView?.showNoNetwork()
        } else {
            statusView?.showError()
            CommonUtils.showToast(this, msg)
        }
    }

    override fun finishRefreshing() {
        refreshLayout.closeHeaderOrFooter()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The avatar URL carries the view's current width as a query parameter, and that width is
        // 0 if layout has not run yet.
        GlideProgressManager.with(BaseApplication.context)
                .asBitmap()
                .load(currentQuiz?.questioner_img + "?width=" + user_img.width)
                .apply(RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .placeholder(R.mipmap.ic_head_error)
                .into(user_img)
        tv_user_name.text = currentQuiz?.questioner
        // Uses feedback_time when it is present and falls back to question_time otherwise.
        if (currentQuiz?.feedback_time == null) {
            tv_time.text = "更新于\t${currentQuiz?.question_time}"
        }else {
            tv_time.text = "更新于\t${currentQuiz?.feedback_time}"
        }
        tv_content.text = currentQuiz?.question_content
        rl_quiz_detail.layoutManager = LinearLayoutManager(this)
        rl_quiz_detail.adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initPresenter() {
        presenter.attachView(this)
        // statusView stays null until this assignment, so the ?. calls elsewhere skip status
        // updates before it.
        statusView = multiply
    }

    override fun initListener() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Pull-to-refresh asks for page 1, while load-more passes null instead of a page
                // number and leaves the next page to the presenter.
                presenter.loadQuizAnswers(currentQuiz?.question_id ?: "", 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                presenter.loadQuizAnswers(currentQuiz?.question_id ?: "", null)
            }

        })
        edit_content.setOnEditorActionListener { textView, action, keyEvent ->
            if (action == EditorInfo.IME_ACTION_SEND) {
                // Input that is blank after trimming is ignored, but the untrimmed text is what
                // gets submitted.
                if (edit_content.text.toString().trim().isNotEmpty()) {
                    hideKeyboard()
                    presenter.submitAnswer(currentQuiz?.question_id ?: "", edit_content.text.toString())
                }
            }
            // Returning true consumes every editor action, not only send.
            return@setOnEditorActionListener true
        }
    }

    override fun initToolbar() {
        titleName.text = "问答详情"
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun layoutId(): Int = R.layout.activity_back_quiz_detail

    override fun loadData() {
        statusView?.showLoading()
        presenter.loadQuizAnswers(currentQuiz?.question_id ?: "", 1)
    }

    override fun finishLoading() {
        statusView?.showContent()
        // Ends both the refresh and the load-more animations, since either one may have started
        // the request.
        dismissLoading()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun onNoMoreData() {
        // Load-more stays off until the next showFirstPage turns it back on.
        refreshLayout.setEnableLoadMore(false)
        statusView?.showEmpty()
    }

    override fun onAnswerSuccess(msg: String) {
        edit_content.text?.clear()
        CommonUtils.showToast(this, "回答成功")
        // Reloads from page 1 so the new answer appears along with the updated count.
        presenter.loadQuizAnswers(currentQuiz?.question_id ?: "", 1)
    }
}
