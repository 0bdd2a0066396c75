/*
 * Shows playback chapters in a RecyclerView, with a BackChapterPresenter behind the View2
 * callbacks. The fragment owns the list handed to the adapter, so showChapters replaces its
 * contents in place and notifies the adapter. The status view switches between loading, content,
 * error and no-network states. The presenter is attached in initView and detached in onDestroy.
 */
package com.easefun.polyv.cloudclassdemo.watch.chapter

import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode as ErrorCodes
import com.welletec.baselibs.showToast
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.StudyLBCourseListBean
import com.easefun.polyv.cloudclassdemo.watch.chapter.adapter.BackChapterAdapter
import com.easefun.polyv.cloudclassdemo.watch.chapter.mvp.contract.BackChapterContract
import com.easefun.polyv.cloudclassdemo.watch.chapter.mvp.presenter.BackChapterPresenter
import kotlinx.android.synthetic.main.fragment_play_back_chapter.*

class PlayBackChapterFragment : BaseFragment(), BackChapterContract.View2 {
    // The adapter is given this same list, so it is cleared and refilled rather than reassigned.
    private val chapters = ArrayList<StudyLBCourseListBean>()
    private val adapterDelegate = lazy {
        BackChapterAdapter(context, chapters)
    }
    private val mAdapter by adapterDelegate

    private val presenterDelegate = lazy {
        BackChapterPresenter()
    }
    private val presenter by presenterDelegate


    // Ending loading always switches to the content state, whatever was shown before.
    override fun hideLoading() {
        getStatusView()?.showContent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_play_back_chapter
    }



    override fun initView() {
        presenter.attachView(this)
        // The status callbacks below act on the view set here through getStatusView().
        setStatusView(multiply)
        rl_lb_chapter.layoutManager = LinearLayoutManager(context)
        rl_lb_chapter.adapter = mAdapter
    }

    override fun loadData() {

        presenter.loadChapters("c1bf1577-e09e-4320-ab16-03f76d90c7b2")
    }

    override fun initListener() {

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }



    override fun showChapters(bean: MutableList<StudyLBCourseListBean>) {
        chapters.clear()
        chapters.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    // A network error shows the no-network state with no toast; any other code shows the error
    // state and toasts the message.
    override fun showError(msg: String, code: Int) {
        if (code == ErrorCodes.NETWORK_ERROR) {
            getStatusView()?.showNoNetwork()
        } else {
            getStatusView()?.showError()
            showToast(msg)
        }
    }

    override fun showLoading() {
        getStatusView()?.showLoading()
    }

}
