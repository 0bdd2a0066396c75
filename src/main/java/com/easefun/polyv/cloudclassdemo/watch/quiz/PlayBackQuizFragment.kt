/*
 * Shows the question list for one playback node, with pull-to-refresh, load-more paging and a
 * button to ask a new question. The fragment sends each load to PlayBackQuizPresenter, and the
 * presenter answers through the PlayBackQuizView callbacks. Those callbacks copy rows into
 * quizList, which is the same list the adapter reads, and then notify the adapter. nodeId lives in
 * the companion, so every instance shares it. newInstance sets it, and an "lb_detail" RxBus event
 * replaces it and reloads. needReload records that another screen was opened, so onResume fetches
 * page 1 again on return.
 */
package com.easefun.polyv.cloudclassdemo.watch.quiz

import android.content.Intent
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.CommonUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.net.exception.ErrorCode as ErrorCodes
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.BackQuizList
import com.easefun.polyv.cloudclassdemo.bean.ChapterList
import com.easefun.polyv.cloudclassdemo.watch.note.BaseEditActivity
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.contract.PlayBackQuizContract.PlayBackQuizView
import com.easefun.polyv.cloudclassdemo.watch.quiz.adapter.PlayBackQuizAdapter
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.presenter.PlayBackQuizPresenter
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_paly_back_quiz.*

class PlayBackQuizFragment : BaseFragment(), PlayBackQuizView {
    companion object {
        /**
         * Shared by all instances, so the last newInstance call or bus event decides which node
         * every instance loads.
         */
        private var nodeId = ""
        fun newInstance(node_id : String) : PlayBackQuizFragment {
            nodeId = node_id
            return PlayBackQuizFragment()
        }
    }
    // Set just before opening the ask or detail screen; onResume clears it and reloads page 1
    // once.
    private var needReload = false
    private val quizList = ArrayList<BackQuizList>()

    // Built on first use over quizList itself, not a copy, so any change to that list shows after
    // a notify call.
    private val mAdapter: PlayBackQuizAdapter by lazy {
        PlayBackQuizAdapter(context, quizList)
    }
    private val presenter: PlayBackQuizPresenter by lazy {
        PlayBackQuizPresenter()
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_paly_back_quiz
    }

    override fun initListener() {
        // Refresh asks for page 1, while load-more passes null instead of a page number.
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            presenter.loadQuizList(nodeId, 1)
        })
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            presenter.loadQuizList(nodeId, null)
        })
        btn_quiz.setOnClickListener {
            // 该账号先跳转登录页
            if (UserInfoLiveData.value?.phone != "10000000000") {
                needReload = true
                BaseEditActivity.start(context, "提问", nodeId)
            } else {
                // Loads the login activity by class name and clears the task, so the screens now
                // open are dropped.
                val intent = Intent(context, Class.forName("com.welvozo.dnwx.ui.login.LoginActivity"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context?.startActivity(intent)

            }
        }

        mAdapter.onItemClickListener = {
            needReload = true
            PlayBackQuizDetailActivity.start(context, it)
        }

        // A chapter event under "lb_detail" switches this fragment to that node and reloads with
        // the loading view; the subscription is removed in onDestroy.
        RxBus.getInstance().subscribe(this, "lb_detail",
                object:RxBus.Callback<ChapterList>(){
                    override fun onEvent(t: ChapterList) {
                        nodeId = t.node_id
                        loadData()
                    }
                })
    }

    override fun initData() {

    }

    override fun initView() {
        // Attached here so that presenter callbacks reach this view.
        presenter.attachView(this )
        mLayoutStatusView = multiply as MultipleStatusView

        rl_quiz.layoutManager = LinearLayoutManager(context)
        rl_quiz.isNestedScrollingEnabled = false
        rl_quiz.adapter = mAdapter
    }


    override fun loadData() {
        mLayoutStatusView?.showLoading()
        presenter.loadQuizList(nodeId, 1)
    }

    override fun onDestroy() {
        RxBus.getInstance().unregister(this )
        super.onDestroy()
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        if (needReload) {
            needReload = false
            presenter.loadQuizList(nodeId, 1)
        }
    }

    override fun showLoadSuccess() {
        mLayoutStatusView?.showContent()
        dismissLoading()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun showError(msg: String, code: Int) {
        // Load-more stays off after any error until showQuizList turns it on again.
        refreshLayout.setEnableLoadMore(false)
        // Network failures show the no-network view without a toast; other errors show the error
        // view and a toast with the message.
        if (code == ErrorCodes.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            CommonUtils.showToast(this , msg )
        }
    }

    override fun finishRefresh() {
        refreshLayout.closeHeaderOrFooter()
    }
    //显示数据
    override fun showQuizList(bean: MutableList<BackQuizList>) {
        refreshLayout.setEnableLoadMore(true)
        // Replaces the whole list, as for page 1 results.
        quizList.clear()
        quizList.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }
    //没有更多的数据
    override fun showNoMoreData() {
        // Stops load-more and also switches to the empty view.
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }
    //添加数据
    override fun appendQuizList(bean: MutableList<BackQuizList>) {
        // For example, with 10 rows and 5 new ones, rows 10 to 14 are reported as inserted.
        val start = quizList.size
        quizList.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
