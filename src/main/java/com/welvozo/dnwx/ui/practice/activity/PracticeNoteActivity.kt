/*
 * Shows one subject's practice notes as a paged list and lets the user select and delete them. The
 * activity sends requests through PracticeNotePresenter, which answers through the View2
 * callbacks. showNotes replaces the list, setLoadMore appends to it, and deleteNoteSuccess leaves
 * edit mode. The notes list is the same object the adapter renders, so each change to it is
 * followed by a notify call. Edit mode is tracked only by the right title button's text. The
 * presenter is attached in initData and detached in onDestroy.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeNote
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.practice.contract.PracticeNoteListContract
import com.welvozo.dnwx.ui.practice.adapter.PracticeNoteAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeNotePresenter
import kotlinx.android.synthetic.main.activity_practice_note.*

class PracticeNoteActivity : BaseActivity(), PracticeNoteListContract.View2 {

    // Shared with the adapter by reference, so writing to it here changes what the RecyclerView
    // shows once a notify call follows.
    private val notes = ArrayList<PracticeNote>()
    /**
     * Per instance; initData sets it from this launch's extra.
     */
    private var subjectId: String = ""
    private val mAdapter: PracticeNoteAdapter by lazy {
        PracticeNoteAdapter(this, notes)
    }
    // Created on first use; initData attaches this screen as its view, and onDestroy detaches it.
    private val presenter: PracticeNotePresenter by lazy {
        PracticeNotePresenter()
    }

    override fun layoutId(): Int {
        return R.layout.activity_practice_note
    }

    override fun initToolBar() {
        titleName.text = "习题笔记"
        titleRight.text = resources.getString(R.string.edit)
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setStatusBarTextColor(this)
        StatusBarHelper.setStatusbarHeight(this, toolbar)
    }

    override fun initData() {
        presenter.attachView(this)
        // A launch without the extra leaves an empty subject id, which is still sent with every
        // list request.
        subjectId = intent.getStringExtra("SubjectId") ?: ""
    }

    override fun initView() {
        // Set from the base class; start, dismissLoading, showError and freshEmpty switch it
        // between its loading, content, error and empty states.
        mLayoutStatusView = multiple
        content_rl.layoutManager = LinearLayoutManager(this)
        content_rl.adapter = mAdapter
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        titleRight.setOnClickListener {
            // Any text other than "cancel" means the screen is not editing, so a tap enters edit
            // mode. Refresh and load-more are turned off so the list can't change while items are
            // being selected.
            if (titleRight.text != resources.getString(R.string.cancel)) {
                refreshLayout.setEnableLoadMore(false)
                refreshLayout.setEnableRefresh(false)
                titleRight.text = resources.getString(R.string.cancel)
                edit_ly.visibility = View.VISIBLE
                tv_delete.visibility = View.VISIBLE
                tv_select_sum.text = "已选0个"
                mAdapter.setEditMode(true)
            } else {
                refreshLayout.setEnableLoadMore(true)
                refreshLayout.setEnableRefresh(true)
                titleRight.text = resources.getString(R.string.edit)
                edit_ly.visibility = View.GONE
                tv_delete.visibility = View.GONE
                mAdapter.setEditMode(false)
                // Clearing the selection on cancel makes the next entry into edit mode match its
                // "已选0个" label.
                mAdapter.clearSelection()
            }
        }
        check_whole.setOnClickListener {
            // Applies the checkbox's new state to every item, then reads the count back from the
            // adapter.
            mAdapter.selectAll(check_whole.isChecked)
            tv_select_sum.text = "已选" + mAdapter.getSelectedIds().size + "个"
        }
        // The adapter reports whether every item is now selected, keeping the checkbox in step
        // with taps on single items.
        mAdapter.setOnSelectAllListener {
            check_whole.isChecked = it
            tv_select_sum.text = "已选" + mAdapter.getSelectedIds().size + "个"
        }
        mAdapter.setOnTopicClickListener {
            // The loading dialog opened here is closed by dismissLoading.
            showLoadingDialog()
            presenter.requestNotes(it)
        }
        tv_delete.setOnClickListener {
            // An empty selection does nothing; otherwise the user must confirm before the request
            // is sent.
            if (mAdapter.getSelectedIds().isNotEmpty()) {
                BaseDialog.show(
                    supportFragmentManager, """笔记删除后将无法找回
                                    |确定删除?""".trimMargin()
                )
                    .setOnConfirmListener {
                        showLoadingDialog()
                        val map = HashMap<String, Any>()
                        // The request body is a map with one key, ids, holding the adapter's
                        // selected ids.
                        map["ids"] = mAdapter.getSelectedIds()
                        presenter.saveNote(JsonUtils.toJson(map))
                    }
            }
        }
        refreshLayout.setOnRefreshListener { presenter.requestNoteList(1, subjectId) }
        // Refresh asks for page 1; load-more passes null and leaves the choice of the next page to
        // the presenter.
        refreshLayout.setOnLoadMoreListener { presenter.requestNoteList(null, subjectId) }
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        // Always restarts from page 1. onRestart calls this too, so coming back to the screen
        // reloads it.
        presenter.requestNoteList(1, subjectId)
    }

    override fun showLoading() {
    }

    // Ends both the refresh and load-more animations and the dialog, whichever request just
    // finished.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    @SuppressLint("SetTextI18n")
    override fun deleteNoteSuccess(msg: String) {
        ToastUtils.showDefaultToast()
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        titleRight.text = resources.getString(R.string.edit)
        edit_ly.visibility = View.GONE
        tv_delete.visibility = View.GONE
        mAdapter.setEditMode(false)
        check_whole.isChecked = false
        tv_select_sum.text = "已选" + mAdapter.getSelectedIds().size + "个"
        mAdapter.removeData()
        // Reload the first page when too few notes remain after deleting
        if (mAdapter.data.size < 20) {
            // With 25 notes loaded and 8 deleted, 17 remain, which is under 20, so page 1 is
            // fetched again. With 40 loaded and 8 deleted, 32 remain and no request is made.
            presenter.requestNoteList(1, subjectId)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // Any error turns off load-more; showNotes turns it back on.
        refreshLayout.setEnableLoadMore(false)
        when (errorCode) {
            // ERROR_1004 shows the no-network view without a toast; every other code shows the
            // error view and a toast.
            ErrorCode.ERROR_1004 -> {
                mLayoutStatusView?.showNoNetwork()
            }
            else -> {
                mLayoutStatusView?.showError()
                ToastUtils.showToast(msg)
            }
        }
        // The button stays enabled only in edit mode, so the user can still cancel; otherwise it
        // is disabled until showNotes enables it again.
        titleRight.isEnabled = titleRight.text == resources.getString(R.string.cancel)
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showNoteSubjects(bean: SubjectListBean) {
        PracticeAnalysisActivity.launch(this, bean, 4)
    }

    override fun showNotes(bean: List<PracticeNote>) {
        refreshLayout.setEnableLoadMore(true)
        titleRight.isEnabled = true
        notes.clear()
        notes.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun setLoadMore(bean: List<PracticeNote>) {
        // The old size is where the new items begin: with 20 shown and 10 received, items 20 to 29
        // are announced as inserted.
        val start = notes.size
        notes.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun onRestart() {
        super.onRestart()
        start()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    companion object {
        fun launch(
            context: Context?,
            id: String
        ) {
            // A null context returns here before the intent is built.
            val intent = Intent(context ?: return, PracticeNoteActivity::class.java)
            intent.putExtra("SubjectId", id)
            context?.startActivity(intent)
        }
    }
}
