/*
 * Shows the notes for one node in a paged, pull-to-refresh list and lets the user add, edit and
 * delete notes through a presenter that reports back through the View callbacks. The node id
 * starts from the fragment arguments and is replaced by each "lb_detail" RxBus event, which
 * reloads the list. A new note carries its text, an optional screenshot sent as a base64 data URI
 * and an optional duration. The screenshot and duration come from the host: OnInterFace.onGetImg
 * asks for them, and the host hands them back through getImgOrTime. Every successful add or edit,
 * refresh and lazy load requests page 1 again.
 */
package com.easefun.polyv.livecloudclass.modules.note

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.ImageBase64
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.R
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.easefun.polyv.livecloudclass.modules.note.adapter.NoteAdapter
import com.easefun.polyv.livecloudclass.modules.note.mvp.contract.PolyvNoteContract
import com.easefun.polyv.livecloudclass.modules.note.mvp.presenter.PolyvNotePresenter
import com.easefun.polyv.livecloudclass.modules.view.EditDialog
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_note.*

/**
 * description：笔记Fragment
 */
class PolyvNoteFragment() : BaseFragment(), PolyvNoteContract.View {

    // Backing list shared with the adapter: getNoteList replaces its contents and setLoadMore
    // appends to it.
    private val mData = ArrayList<MyNoteBean>()
    private val mAdapter by lazy { NoteAdapter(context, mData) }
    private val presenter by lazy {
        PolyvNotePresenter()
    }
    // Empty until initView reads the arguments or an RxBus event sets it; every list and add
    // request sends it.
    private var nodeId = ""
    private var nodeContent = ""
    // Image and time for the next added note, set by getImgOrTime and cleared when the screenshot
    // checkbox is off or the screenshot is cancelled.
    private var noteBitmap: Bitmap? = null
    private var bitmapTime: Int? = null


    // Resetting the no-more-data state lets load-more work again after the list restarts from page
    // 1.
    override fun addNoteSuccess(msg: String) {
        edit_node.text = ""
        refreshLayout.resetNoMoreData()
        ToastUtils.hideToast()
        presenter.requestNoteList(nodeId, 1)
    }

    override fun changeNoteSuccess(msg: String) {
        refreshLayout.resetNoMoreData()
        ToastUtils.hideToast()
        presenter.requestNoteList(nodeId, 1)
    }

    override fun deleteNoteSuccess(msg: String) {
        ToastUtils.hideToast()
        mAdapter.removeData()
        // If the last note was removed, the empty state view is shown instead of an empty list.
        if (mAdapter.data.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        }
    }

    // Ends both the refresh and load-more animations, because either one may have started the
    // request.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    // Host callback: a null time means the next note is sent without a "duration" key.
    fun getImgOrTime(img: Bitmap?, time: Int?) {
        this.noteBitmap = img
        bitmapTime = time
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_note
    }

    override fun getNoteList(bean: List<MyNoteBean>) {
        // Load-more is turned back on here because freshEmpty and showError turn it off.
        refreshLayout.setEnableLoadMore(true)
        mData.clear()
        mData.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.requestNoteList(nodeId, 1)
            }

        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Passes null as the page, unlike refresh, which asks for page 1.
                presenter.requestNoteList(nodeId, null)
            }
        })
        // The delete asks for confirmation first and then sends a one-element id list.
        mAdapter.onDeleteNote = { id: String ->
            BaseDialog.show(childFragmentManager, "是否删除该笔记").setOnConfirmListener {
                showLoadingDialog()
                presenter.requestDeleteNote(arrayListOf(id))
            }
        }
        // isShow makes onResume reload page 1 after the edit dialog.
        mAdapter.onItemClick = { bean ->
            isShow = true
            EditDialog.showDialog(childFragmentManager, bean.note_content, "modify")
                .mOnDefineClick = {
                    if ((it).isNotEmpty()) {
                        showLoadingDialog()
                        presenter.requestChangeNote(bean.note_id, it)
                    } else {
                        showToast("内容不能为空")
                    }
                }
        }
        // A note without a duration seeks the host to 0.
        mAdapter.onPlayClick = { bean ->
            onGetImg?.onPlayTime(bean.duration ?: 0)
        }
        edit_node.setOnClickListener {
            // With the checkbox on, the host is asked for a screenshot before the dialog opens;
            // otherwise any stale image and time are dropped.
            if (cb_img.isChecked) {
                onGetImg?.onGetImg(cb_img.isChecked)
            } else {
                noteBitmap = null
                bitmapTime = null
            }

            // The mode string is "live_edit" when hosted by PLVLCCloudClassActivity, and "edit"
            // elsewhere.
            val dialog = EditDialog.showDialog(
                childFragmentManager,
                edit_node.text.toString(),
                if (activity is PLVLCCloudClassActivity) "live_edit" else "edit",
                cb_img.isChecked

            )
            // Mirrors the dialog text into edit_node and marks the send button selected only when
            // that text is non-empty.
            dialog.mInputTextClick = { text ->
                edit_node.text = text
                btn_note.isSelected = !edit_node.text.isNullOrEmpty()
            }

            dialog.mOnScreenshot = { b ->
                cb_img.isChecked = b
                if (b) {
                    ToastUtils.show("已成功截屏")
                    onGetImg?.onGetImg(b)
                } else {
                    ToastUtils.show("已取消截屏")
                    noteBitmap = null
                    bitmapTime = null
                }
            }


            // Builds the same request as btn_note: node_id and note_content always, duration only
            // when a time is set, and an image list holding zero or one
            // "data:image/jpg;base64,..." string.
            dialog.mOnDefineClick = {
                if ((it).isNotEmpty()) {
                    nodeContent = it
                    showLoadingDialog()
                    val map = HashMap<String, Any>()
                    map["node_id"] = nodeId
                    map["note_content"] = nodeContent
                    val list = arrayListOf<String>()
                    if (noteBitmap != null) {
                        list.add("data:image/jpg;base64," + ImageBase64.encodeBitmapToBase64(noteBitmap!!))
                    }
                    if (bitmapTime != null) {
                        map["duration"] = bitmapTime!!.toInt()
                    }
                    presenter.requestAddNote(list, map)
                } else {
                    this@PolyvNoteFragment.showToast("请输入内容")
                }
            }
        }
        // Sends the text already in edit_node directly, without opening the dialog.
        btn_note.setOnClickListener {

            if (edit_node.text.isNotEmpty()) {
                nodeContent = edit_node.text.toString()
                showLoadingDialog()
                val map = HashMap<String, Any>()
                map["node_id"] = nodeId
                map["note_content"] = nodeContent
                val list = arrayListOf<String>()
                if (noteBitmap != null) {
                    list.add("data:image/jpg;base64," + ImageBase64.encodeBitmapToBase64(noteBitmap!!))
                }
                if (bitmapTime != null) {
                    map["duration"] = bitmapTime!!.toInt()
                }
                presenter.requestAddNote(list, map)
            } else {
                showToast("请输入内容")
            }
        }
        // Each event switches to the chapter's node and reloads it through lazyLoad.
        RxBus.getInstance().register(this,
            "lb_detail",
            object : RxBus.EventListener<ChapterList> {
                override fun onEvent(data: ChapterList) {
                    nodeId = data.node_id
                    lazyLoad()
                }
            })

    }

    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiply
        nodeId = arguments?.getString(NODE_KEY) ?: ""

        rl_note.layoutManager = LinearLayoutManager(context)
        // Turned off so the list scrolls together with its parent instead of on its own.
        rl_note.isNestedScrollingEnabled = false
        rl_note.adapter = mAdapter

    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestNoteList(nodeId, 1)
        // The screenshot checkbox is hidden inside PLVLCCloudClassActivity and shown everywhere
        // else.
        if (activity is PLVLCCloudClassActivity) {
            cb_img.visibility = View.GONE
        } else {
            cb_img.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // Unregisters from RxBus first, so that no event can start a reload while the view is
        // being torn down.
        RxBus.getInstance().unregister(this)
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The flag makes a resume that follows an edit reload the list only once.
        if (isShow) {
            isShow = false
            presenter.requestNoteList(nodeId, 1)
        }
    }

    override fun setLoadComplete() {
        // Marks the end of paging, so later load-more gestures make no further requests.
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<MyNoteBean>) {
        // Notifies only the new range: with 10 items and 5 new ones, start is 10 and the count is
        // 5.
        val start = mData.size
        mData.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // ERROR_1004 shows the no-network view without a toast; any other code shows the error
        // view and the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            showToast(msg)
        }
    }

    override fun showLoading() {
    }

    // Must be called by the host; without it, screenshot requests and play clicks do nothing.
    fun setOnGetImg(onImg: OnInterFace) {
        this.onGetImg = onImg
    }

    private var onGetImg: OnInterFace? = null

    // Implemented by the host: onPlayTime seeks to a note's duration and onGetImg requests a
    // screenshot.
    interface OnInterFace {
        fun onPlayTime(duration: Int)
        fun onGetImg(isCheck: Boolean)
    }

    private var isShow = false

    companion object {
        const val NODE_KEY = "nodeId"

        /**
         * Stores node_id under NODE_KEY in the arguments, where initView reads it back.
         */
        fun getInstance(node_id: String): PolyvNoteFragment {
            val fragment = PolyvNoteFragment()
            val bundle = Bundle()
            bundle.putString(NODE_KEY, node_id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
