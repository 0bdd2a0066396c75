/*
 * Shows one replay question with its answers and lets the user post a new answer. The companion's
 * launch stores the chosen BackQuizList in a static field, and every later step reads the question
 * from that field rather than from the intent. Requests go through PlayBackQuizDetailPresenter,
 * which is attached in initData and detached in onDestroy. Its results come back through the
 * AnswerView callbacks, which fill answerList, drive the refresh layout and switch the status view
 * between loading, content, empty and error.
 */
package com.welvozo.dnwx.ui.study.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils as ToastManager
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.BackQuizList
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.bean.CourseAnswerListBean
import com.welvozo.dnwx.ui.study.adapter.BackQuizDetailAdapter
import com.welvozo.dnwx.ui.study.contract.AnswerContract
import com.welvozo.dnwx.ui.study.mvp.presenter.PlayBackQuizDetailPresenter
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_back_quiz_detail.*

/**
 *  Describe:课堂回放相关问答
 */
class PlayBackQuizDetailActivity : BaseActivity(), AnswerContract.AnswerView {

    companion object {

        fun launch(context: Context?, bean: BackQuizList) {
            // The quiz is stored before the activity starts so that initView can read it. The
            // field is shared by every instance and is replaced on each launch.
            currentQuiz = bean
            context?.apply {
                startActivity(
                    Intent(
                        this,
                        PlayBackQuizDetailActivity::class.java
                    )
                )
            }
        }

        private var currentQuiz: BackQuizList? = null
    }

    // Lazy, so the adapter is built only after answerList is initialized even though it is
    // declared first. It keeps that same list, so the callbacks below change answerList and then
    // only notify the adapter.
    private val adapter: BackQuizDetailAdapter by lazy {
        BackQuizDetailAdapter(this@PlayBackQuizDetailActivity, answerList)
    }
    private val answerList = ArrayList<CourseAnswerListBean>()
    private val presenter: PlayBackQuizDetailPresenter by lazy {
        PlayBackQuizDetailPresenter()
    }

    override fun initData() {
        presenter.attachView(this)
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multiply)
    }

    override fun initEvent() {
        // Pull-to-refresh asks for page 1, while load-more passes null instead of a page number.
        // With no quiz set, the question id falls back to an empty string.
        refreshLayout.setOnRefreshListener { presenter.requestAnswers(currentQuiz?.question_id ?: "",1) }
        refreshLayout.setOnLoadMoreListener { presenter.requestAnswers(currentQuiz?.question_id ?: "", null) }
        // Only the send action posts an answer, and only when the text is not blank after
        // trimming; the untrimmed text is what gets sent. Returning true marks every editor action
        // as handled.
        edit_content.setOnEditorActionListener { v, actionId, event ->
            when (actionId) { // 发送
                EditorInfo.IME_ACTION_SEND -> {
                    if (edit_content.text
                            .toString().trim().isNotEmpty()
                    ) {
                        showLoadingDialog()
                        presenter.requestAddAnswer(
                            currentQuiz?.question_id ?: "",
                            edit_content.text.toString()
                        )
                    }
                }
            }
            true
        }

        btn_send.setOnClickListener { view ->
            if (edit_content.text
                    .toString().trim().isNotEmpty()
            ) {
                showLoadingDialog()
                presenter.requestAddAnswer(
                    currentQuiz?.question_id ?: "",
                    edit_content.text.toString()
                )
            }
        }
    }

    override fun initToolBar() {
        // 设置标题
        val tvTitleName = findViewById<AppCompatTextView>(R.id.titleName)
        tvTitleName.text = "问答详情"
        // 标题返回事件
        toolbar.setNavigationOnClickListener { v -> finish() }
    }

    // The avatar URL carries the view's current width as a query: an image a.png in a view 120
    // wide gives a.png?width=120.
    @SuppressLint("SetTextI18n")
    override fun initView() {
        //设置头像
        ImageLoader.loadHeadImage(
            this,
            currentQuiz?.questioner_img+"?width="+ user_img.width,
            user_img
        )
        //用户名字
        tv_user_name.text = currentQuiz?.questioner
        // Feedback time wins when it is present; otherwise question_time is shown after the same
        // label.
        val bean = currentQuiz
        if (bean?.feedback_time == null) {
            tv_time.text = "更新于\t" + currentQuiz?.question_time
        } else {
            tv_time.text = "更新于\t" + currentQuiz?.feedback_time
        }
        //问题内容
        tv_content.text = currentQuiz?.question_content

        rl_quiz_detail.layoutManager = LinearLayoutManager(this)
        rl_quiz_detail.adapter = adapter
    }

    override fun layoutId(): Int {
        return R.layout.activity_back_quiz_detail
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showAnswerSuccess(msg: String) {
        edit_content.text?.clear()
        ToastManager.show("回答成功")
        closeKeyBord(edit_content, this)
        presenter.requestAnswers(currentQuiz?.question_id ?: "",1)
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<CourseAnswerListBean>) {
        // The size is taken before adding so that only the new rows are announced: with 10 rows
        // and 5 new ones, positions 10 to 14 are inserted.
        val insertStart = answerList.size
        answerList.addAll(bean)
        adapter.notifyItemRangeInserted(insertStart, bean.size)
    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more is turned off on any error. A network error only swaps in the no-network view,
        // while other errors also show msg as a toast.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun showLoading() {
        // 不处理此事件
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestAnswers(currentQuiz?.question_id ?: "",1)
    }
    @SuppressLint("SetTextI18n")
    override fun showAnswer(bean: CourseAnswerBean) {
        tv_num.text = "${bean.count}个回答"
        // A full result replaces the list and turns load-more back on, since showError and
        // freshEmpty turn it off.
        refreshLayout.setEnableLoadMore(true)
        answerList.clear()
        answerList.addAll(bean.list)
        adapter.notifyDataSetChanged()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }
}
