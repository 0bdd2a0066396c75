/*
 * Shows the notes for one chapter node in a refreshable list and lets the user open, add or delete
 * them. Loading and deleting go through the presenter, which answers through the View callbacks
 * below. Those callbacks change the shared notes list that the adapter displays. nodeId starts
 * from the fragment arguments and is replaced whenever an "lb_detail" RxBus event arrives.
 * needRefresh is set before another screen opens, so the list reloads from the first page when the
 * user comes back.
 */
package com.easefun.polyv.cloudclassdemo.watch.note

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.CommonUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.net.exception.ErrorCode as ErrorCodes
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.ChapterList
import com.easefun.polyv.cloudclassdemo.bean.MyNoteBean
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.contract.NoteContract
import com.easefun.polyv.cloudclassdemo.watch.note.adapter.NoteAdapter
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.presenter.PolyvNotePresenter
import kotlinx.android.synthetic.main.fragment_note.*

class PolyvNoteFragment : BaseFragment(), NoteContract.View {
    override fun getLayoutId(): Int {
        return R.layout.fragment_note
    }

    override fun initEvent() {
        // Pull-to-refresh passes 1 as the page argument, while load-more passes null and leaves
        // the choice of page to the presenter.
        refreshLayout.setOnRefreshListener {
            presenter.loadNotes(nodeId, 1)
        }
        refreshLayout.setOnLoadMoreListener {
            presenter.loadNotes(nodeId, null)
        }

        // The single tapped note is wrapped in a list for the delete request, and the loading
        // indicator stays up until onRefresh dismisses it.
        adapter.deleteListener = {
            showLoading()
            presenter.deleteNotes(arrayListOf(it))
        }

        // The detail screen is looked up by class name at runtime, so Class.forName throws if that
        // class is not on the classpath.
        adapter.itemClickListener = {
            needRefresh = true
            val startEditActivity = Class.forName("com.welvozo.dnwx.ui.mine.activity.NoteDetailActivity")
            val intent = Intent(context, startEditActivity)
            intent.putExtra("data", it)
            context?.startActivity(intent)
        }
        btn_note.setOnClickListener {
            val value = UserInfoLiveData.value
            // This one account is sent to the login screen instead of the note editor
            if (value?.phone!="10000000000"){
                needRefresh = true
                BaseEditActivity.Starter.start(context, "笔记", nodeId)
            }else{
                val loginActivity = Class.forName("com.welvozo.dnwx.ui.login.LoginActivity")
                val intent = Intent(context, loginActivity)
                // NEW_TASK together with CLEAR_TASK clears the current task, so the login screen
                // becomes its root and Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context?.startActivity(intent)
            }
        }
        // The subscription is keyed on this fragment and removed in onDestroy. Each event switches
        // to the event's node and reloads from page 1.
        RxBus.getDefault().subscribe(this, "lb_detail",object : RxBus.Callback<ChapterList>(){
            override fun onEvent(list: ChapterList) {
                nodeId = list.node_id
                refreshNotes()

            }

        })

    }

    override fun initData() {
        presenter.attachView(this)
        setStatusView(multiply)
        // With no "node_id" argument, nodeId is an empty string.
        nodeId = arguments?.getString("node_id") ?: ""
        rl_note.layoutManager = LinearLayoutManager(context)
        rl_note.isNestedScrollingEnabled = false
        rl_note.adapter = adapter
    }
    override fun refreshNotes() {
        getStatusView()?.showLoading()
        presenter.loadNotes(nodeId, 1)
    }
    // The adapter is built over this same list instance, so every change to it must be followed by
    // an adapter notify call.
    private val notes = ArrayList<MyNoteBean>()

    private var nodeId: String = ""

    private var needRefresh = false

    // The adapter is created lazily, so it uses whatever context the fragment has when it is first
    // accessed.
    private val adapter: NoteAdapter by lazy {
        NoteAdapter(context, notes)
    }

    private val presenter: PolyvNotePresenter by lazy {
        PolyvNotePresenter()
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        super.onDestroy()
        presenter.detachView()
    }

    override fun onViewAttached() {
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before loading, so each return from another screen triggers only one
        // reload.
        if (needRefresh) {
            needRefresh = false
            presenter.loadNotes(nodeId, 1)
        }
    }

    override fun showNotes(bean: List<MyNoteBean>) {
        // Load-more is turned back on here because onNoMoreData and onError turn it off.
        refreshLayout.setEnableLoadMore(true)
        notes.clear()
        notes.addAll(bean)
        adapter.notifyDataSetChanged()
    }

    override fun onNoMoreData() {
        refreshLayout.setEnableLoadMore(false)
        getStatusView()?.showEmpty()

    }

    override fun finishLoadMore() {
        refreshLayout.closeHeaderOrFooter()
    }

    override fun onError(msg: String, ecode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (ecode == ErrorCodes.NETWORK_ERROR) {
            getStatusView()?.showNoNetwork()
        } else {
            getStatusView()?.showError()
            CommonUtils.showToast(this, msg)
        }
    }

    override fun showSuccess(msg: String) {
        CommonUtils.showToast(this, "操作成功")
        // Only the adapter's selected item is removed; when none remain, the empty state is shown.
        adapter.removeSelectedItem()

        if (adapter.data.isEmpty()) {
            getStatusView()?.showEmpty()
        }
    }

    override fun appendNotes(bean: List<MyNoteBean>) {
        // New items are inserted after the old end. With 10 notes and 5 new ones,
        // notifyItemRangeInserted(10, 5) runs.
        val start = notes.size
        notes.addAll(bean)
        adapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun onRefresh() {
        // This ends every loading state at once: the status view, the loading dialog, and both the
        // header and footer animations.
        getStatusView()?.showContent()
        dismissLoading()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    companion object Factory {
        fun createInstance(node_id: String): PolyvNoteFragment {
            val fragment = PolyvNoteFragment()
            val bundle = Bundle()
            // The argument is stored under the "node_id" key that initData reads.
            bundle.putString("node_id", node_id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
