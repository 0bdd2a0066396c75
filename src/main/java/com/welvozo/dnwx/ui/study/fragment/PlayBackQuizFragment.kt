/*
 * Shows a paged list of questions for one playback node and lets the user post a new question,
 * with the list reloading from page 1 afterwards. The node id comes from the fragment arguments
 * and can be replaced by an RxBus "lb_detail" event. The presenter is attached in initView and
 * detached in onDestroy. Pull-to-refresh asks for page 1, while load-more passes null instead of a
 * page number. Results come back through the QuizView callbacks, which replace or append to
 * quizList and update the refresh layout and status view.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.view.EditDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.BackQuizList
import com.welvozo.dnwx.ui.study.activity.PlayBackQuizDetailActivity
import com.welvozo.dnwx.ui.study.adapter.PlayBackQuizAdapter
import com.welvozo.dnwx.ui.study.contract.QuizContract
import com.welvozo.dnwx.ui.study.mvp.presenter.PlayBackQuizPresenter
import kotlinx.android.synthetic.main.fragment_paly_back_quiz.*

class PlayBackQuizFragment : BaseFragment(), QuizContract.QuizView {

    companion object Factory {
        /**
         * The "NodeId" key must match the one read in initView, or nodeId stays empty.
         */
        fun newInstance(node_id: String): PlayBackQuizFragment {
            val fragment = PlayBackQuizFragment()

            val bundle = Bundle()
            bundle.putString("NodeId", node_id)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_paly_back_quiz
    }

    private var nodeId: String = ""
    // Set when a question detail is opened and cleared in onResume, so the reload happens once per
    // return.
    private var needsRefresh = false

    // The adapter shares the quizList instance, so the view changes only through mutations plus
    // notify calls. Being lazy, it is built on first use, after quizList is initialized even
    // though quizList is declared below.
    private val mAdapter by lazy { PlayBackQuizAdapter(context, quizList) }

    private val quizList: ArrayList<BackQuizList> = arrayListOf()
    private val presenter: PlayBackQuizPresenter by lazy {
        PlayBackQuizPresenter()
    }


    override fun initView() {
        arguments?.getString("NodeId")?.let {
            nodeId = it
        }
        presenter.attachView(this)
        // The status view must be assigned before lazyLoad or the error callbacks use it.
        mLayoutStatusView = multiply

        rl_quiz.layoutManager = LinearLayoutManager(context)
        rl_quiz.isNestedScrollingEnabled = false //关闭嵌套滚动
        rl_quiz.adapter = mAdapter


    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener {
            presenter.requestQuizList(nodeId, 1)
        }
        refreshLayout.setOnLoadMoreListener {
            presenter.requestQuizList(nodeId, null)
        }

        edit_quiz.setOnClickListener {
            val inputDialog = EditDialog.showDialog(childFragmentManager, edit_quiz.text.toString(), "quiz")
            // The quiz button is marked selected only while the input holds text.
            inputDialog.mInputTextClick = {
                edit_quiz.text = it
                btn_quiz.isSelected = edit_quiz.text.isNullOrEmpty() == false
            }
            inputDialog.mOnDefineClick = {
                if (it.isNotEmpty()) {
                    showLoadingDialog()
                    presenter.requestAddQuiz(nodeId, it)
                } else {
                    ToastUtils.showToast("请输入提问内容")
                }
            }
        }

        btn_quiz.setOnClickListener {
            if (edit_quiz.text.isNotEmpty()) {
                showLoadingDialog()
                presenter.requestAddQuiz(nodeId, edit_quiz.text.toString())
            } else {
                ToastUtils.showToast("请输入提问内容")
            }
        }

        mAdapter.onItemClick = {

            needsRefresh = true

            PlayBackQuizDetailActivity.launch(context, it)
        }
        // A new node id replaces the current one and reloads page 1 behind the loading state.
        RxBus.getInstance().register(this, "lb_detail",
                object : RxBus.EventListener<ChapterList> {
                    override fun onEvent(list: ChapterList) {
                        nodeId = list.node_id
                        lazyLoad()
                    }
                })
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestQuizList(nodeId, 1)
    }

    /**
     * 从详情页返回时刷新列表
     *
     */
    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            needsRefresh = false
            presenter.requestQuizList(nodeId, 1)
        }
    }

    override fun onDestroy() {
        // Unregistering first stops events from reaching the fragment after it is destroyed.
        RxBus.getInstance().unregister(this)
        super.onDestroy()
        presenter.detachView()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more is disabled after any error. Only ERROR_1004 shows the no-network view without
        // a toast.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            showToast(msg)
        }
    }

    override fun showQuizList(bean: List<BackQuizList>) {
        refreshLayout.setEnableLoadMore(true)
        quizList.clear()
        quizList.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun setLoadMore(bean: List<BackQuizList>) {
        // The size is captured before appending. For example, with 10 items and 5 new ones,
        // positions 10 to 14 are inserted.
        val start = quizList.size
        quizList.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun addQuizSuccess(meg: String) {
        ToastUtils.dismissToast()
        edit_quiz.text = ""
        // Clearing the input and reloading page 1 makes the new question appear in the list.
        presenter.requestQuizList(nodeId, 1)
    }

    override fun dismissLoading() {
        // Both finish calls run, so this works whether a refresh or a load-more was pending.
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun freshEmpty() {
        // With no items, load-more stays off until showQuizList turns it back on.
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun showLoading() {

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
