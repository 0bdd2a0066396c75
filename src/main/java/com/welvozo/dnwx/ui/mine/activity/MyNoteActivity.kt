/*
 * Shows the user's course notes as a paged list that can be pulled to refresh, loaded further, and
 * switched into a multi-select edit mode for deleting notes. User actions here call the presenter,
 * which reports back through the View2 callbacks. Those callbacks replace or append to noteList,
 * which the adapter shares. Tapping a note or its play button requests course details, and
 * showCourseDetail then opens the course through CourseLauncher. The presenter must be attached in
 * initData before start() issues the first page request.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.adapter.MyNoteAdapter
import com.welvozo.dnwx.ui.mine.contract.NoteListContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.MyNotePresenter
import com.app.utils.CourseLauncher
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 描述:课程笔记列表
 */
class MyNoteActivity : BaseActivity(), NoteListContract.View2 {

    /**
     * The adapter renders this same list instance, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private val noteList = arrayListOf<MyNoteBean>()
    private val mAdapter by lazy { MyNoteAdapter(this, noteList) }
    private val presenter by lazy { MyNotePresenter() }

    /** 待播放课程的 duration，点击播放按钮时传入，传给 CourseLauncher */
    private var pendingDuration: Int? = null

    /**
     * Leaves edit mode after a delete, then drops the removed items through the adapter. If fewer
     * than 20 items remain, page 1 is reloaded to refill the list. For example, deleting 5 of 22
     * leaves 17, which triggers the reload.
     */
    @SuppressLint("SetTextI18n")
    override fun deleteNoteSuccess(msg: String) {
        findViewById<TextView>(R.id.titleRight).text = resources.getString(R.string.edit)
        findViewById<RelativeLayout>(R.id.edit_ly).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_delete).visibility = View.GONE
        mAdapter.setEditMode(false)
        findViewById<CheckBox>(R.id.check_whole).isChecked = false
        findViewById<AppCompatTextView>(R.id.tv_select_sum).text =
            "已选${mAdapter.getSelectedNoteIds().size}个"
        mAdapter.removeData()
        if (mAdapter.data.size < 20) {
            presenter.requestNotePage(1)
        }
    }

    /**
     * Finishes both the refresh and the load-more animations, because the callback does not say
     * which of the two started the request.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * Turns off load-more so that an empty list cannot page further.
     */
    override fun freshEmpty() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    /**
     * Replaces the whole list with page results. It re-enables load-more and the edit toggle that
     * showError or freshEmpty may have turned off. In edit mode the old selection is cleared
     * because those items are gone, but edit mode itself stays on.
     */
    override fun getNoteList(beanList: List<MyNoteBean>) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<TextView>(R.id.titleRight).isEnabled = true
        noteList.clear()
        noteList.addAll(beanList)
        mAdapter.notifyDataSetChanged()
        if (mAdapter.isEditMode()) {
            findViewById<CheckBox>(R.id.check_whole).isChecked = false
            mAdapter.clearSelection()
            findViewById<AppCompatTextView>(R.id.tv_select_sum).text = "已选0个"
        }

    }

    /**
     * mLayoutStatusView is assigned here, and the later calls on it use ?. so they skip it while
     * it is unset.
     */
    override fun initData() {
        presenter.attachView(this)
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multiple)
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // The title text doubles as the mode flag: any text other than "cancel" means the list is
        // not in edit mode yet, so a tap enters it.
        findViewById<TextView>(R.id.titleRight).setOnClickListener {
            if (findViewById<TextView>(R.id.titleRight).text != resources.getString(R.string.cancel)) {
                findViewById<TextView>(R.id.titleRight).text =
                    resources.getString(R.string.cancel)
                findViewById<RelativeLayout>(R.id.edit_ly).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_delete).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.check_whole).isChecked = false
                findViewById<AppCompatTextView>(R.id.tv_select_sum).text = "已选0个"
                mAdapter.setEditMode(true)
            } else {
                findViewById<TextView>(R.id.titleRight).text = resources.getString(R.string.edit)
                findViewById<RelativeLayout>(R.id.edit_ly).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_delete).visibility = View.GONE
                mAdapter.setEditMode(false)
                mAdapter.clearSelection()
            }
        }
        // The listener runs after the click toggles the box, so isChecked is already the new state
        // passed to selectAll.
        findViewById<CheckBox>(R.id.check_whole).setOnClickListener {
            mAdapter.selectAll(findViewById<CheckBox>(R.id.check_whole).isChecked)
        }
        // The adapter reports after each item toggle whether every item is now selected, which
        // keeps the select-all box and the counter in sync.
        mAdapter.editModeListener = { isAllSelected: Boolean ->
            findViewById<CheckBox>(R.id.check_whole).isChecked = isAllSelected
            findViewById<AppCompatTextView>(R.id.tv_select_sum).text =
                "已选${mAdapter.getSelectedNoteIds().size}个"
        }
        mAdapter.noteClickListener = { node_id: String ->
            showLoadingDialog()
            presenter.requestNoteList(node_id)
        }
        // Stores the item's duration before the request, so showCourseDetail opens the course at
        // that duration. A plain note click leaves it null.
        mAdapter.playClickListener = { item: MyNoteBean ->
            showLoadingDialog()
            pendingDuration = item.duration
            presenter.requestNoteList(item.node_id)
        }
        // A tap with nothing selected does nothing. Otherwise deletion waits for the user to
        // confirm in the dialog.
        findViewById<AppCompatTextView>(R.id.tv_delete).setOnClickListener {
            if (mAdapter.getSelectedNoteIds().isNotEmpty()) {
                BaseDialog.show(
                    supportFragmentManager,
                    "笔记删除后将无法找回\n确定删除?"
                )
                    .setOnConfirmListener {
                        showLoadingDialog()
                        presenter.requestDeleteNote(mAdapter.getSelectedNoteIds())
                    }
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter.requestNotePage(1)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Passing null instead of a page number leaves the choice of the next page to the
                // presenter.
                presenter.requestNotePage(null)
            }
        })
    }

    override fun initToolBar() {
        findViewById<AppCompatTextView>(R.id.titleName).text = "我的笔记"
        findViewById<TextView>(R.id.titleRight).text = resources.getString(R.string.edit)
        findViewById<TextView>(R.id.titleRight).visibility = View.VISIBLE
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        StatusBarHelper.init(this)
        StatusBarHelper.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rl_note).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_note).adapter = mAdapter
    }

    override fun layoutId(): Int {
        return R.layout.activity_my_note
    }

    /**
     * Error 1004 shows only the no-network view. Every other error also shows a toast with the
     * message.
     */
    override fun showError(msg: String, errorCode: Int) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
        // After any load error the edit toggle is disabled until a page of notes loads again.
        findViewById<TextView>(R.id.titleRight).isEnabled = false
    }

    override fun showLoading() {

    }

    /**
     * Also called from onRestart, so the list reloads from page 1 each time the user returns to
     * this screen.
     */
    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestNotePage(1)
    }

    override fun setLoadComplete() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
    }


    /**
     * The inserted range starts at the old size. For example, 20 existing notes plus 10 new ones
     * give a size of 30, so items 20 to 29 are announced. If select-all is on in edit mode, the
     * new items are selected too.
     */
    override fun setLoadMore(beanList: List<MyNoteBean>) {
        noteList.addAll(beanList)
        mAdapter.notifyItemRangeInserted(noteList.size - beanList.size, beanList.size)
        if (findViewById<CheckBox>(R.id.check_whole).isChecked && mAdapter.isEditMode()) {
            mAdapter.selectAll(true)
        }
    }

    /**
     * 课程详情回调，有待播放时长时按该时长打开课程
     */
    override fun showCourseDetail(bean: CourseDetailBean?, unlockStatus: Long) {
        // The duration is copied first and cleared afterwards, so a later plain note click does
        // not reuse a stale play duration.
        val dur = pendingDuration
        if (dur != null) {
            CourseLauncher.openCourse(this, bean, dur, unlockStatus)
        } else {
            CourseLauncher.openCourse(this, bean, unlockStatus)
        }
        pendingDuration = null
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onRestart() {
        super.onRestart()
        start()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the permission results so CourseLauncher can continue a launch that needed
        // permissions.
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    companion object Launcher {

        fun start(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, MyNoteActivity::class.java))
        }
    }
}
