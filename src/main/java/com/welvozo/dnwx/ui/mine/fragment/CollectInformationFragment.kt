/*
 * Shows the user's saved information items in a refreshable, pageable list and lets them select
 * and delete entries. The fragment serves as the presenter's view: lazyLoad and pull-to-refresh
 * request page 1, whose result arrives in showCollectInformation and replaces the list, while
 * load-more results arrive in setLoadMore and are appended. Edit mode, switched through
 * setEditMode, shows the select-all box, counter and delete button. A confirmed delete goes to the
 * presenter, and cancelCollectSuccess then resets the edit controls and calls
 * CollectActivity.resetEditing(2). informationList is handed to the adapter at construction, and
 * each change to it here is followed by an adapter notify call.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.LoadingUtils as DialogUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CollectInformation
import com.welvozo.dnwx.ui.mine.activity.CollectActivity
import com.welvozo.dnwx.ui.mine.adapter.CollectInformationAdapter
import com.welvozo.dnwx.ui.mine.contract.CollectInformationContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.CollectInformationPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_collect_information.*

/**
 * 我的收藏-资讯
 */
class CollectInformationFragment : BaseFragment(), CollectInformationContract.View2 {

    // Attached to this fragment in initView and detached in onDestroy, so its callbacks land
    // between those two calls.
    private val presenter by lazy {
        CollectInformationPresenter()
    }

    private val informationList = ArrayList<CollectInformation>()

    private val mInformationAdapter by lazy {
        CollectInformationAdapter(context, informationList)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collect_information
    }

    override fun initView() {
        presenter.attachView(this)
        // Assigning mLayoutStatusView lets the loading, content, empty, error and no-network calls
        // below drive information_multiple; they use ?. because the field is nullable.
        mLayoutStatusView = information_multiple
        rl_collect_Information.layoutManager = LinearLayoutManager(context)
        rl_collect_Information.adapter = mInformationAdapter
    }

    override fun cancelCollectSuccess(msg: String) {
        DialogUtils.dismiss()
        check_whole.isChecked = false
        tv_select_sum.text = "已选0个"
        edit_ly.visibility = View.GONE
        tv_delete.visibility = View.GONE
        mInformationAdapter.removeData()
        mInformationAdapter.setEditMode(false)
        // Reload the first page when only a few items remain
        if (mInformationAdapter.data.size < 20) {
            presenter.requestCollectInformation(1)
        }
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        (activity as CollectActivity).resetEditing(2)
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    // Turns off load-more so an empty list cannot start a further page request.
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        refreshLayout.setOnRefreshListener(object  : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.requestCollectInformation(1)
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Unlike refresh and lazyLoad, passes null instead of 1 as the page.
                presenter.requestCollectInformation(null)
            }
        })

        // The checkbox has already toggled when the click fires, so its new state either selects
        // or clears every item.
        check_whole.setOnClickListener {
            mInformationAdapter.selectAll(check_whole.isChecked)
        }
        // Keeps the select-all box and the counter in step with per-item changes; for example, two
        // ticked items show 已选2个.
        mInformationAdapter.setSelectionListener { isAllSelected ->
            check_whole.isChecked = isAllSelected
            tv_select_sum.text = "已选${mInformationAdapter.getSelectedIds().size}个"
        }


        tv_delete.setOnClickListener {
            // Does nothing with no selection; the ids are read again inside the confirm listener,
            // so the selection at confirm time is what gets deleted.
            if (mInformationAdapter.getSelectedIds().isNotEmpty()) {
                BaseDialog.show(childFragmentManager, "数据删除后将无法找回\n确定删除?").setOnConfirmListener {
                    showLoadingDialog()
                    presenter.cancelCollectInformation(mInformationAdapter.getSelectedIds())
                }
            }
        }
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestCollectInformation(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }



    override fun setLoadComplete() {
        // Marks the footer as having no more data after the last page.
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<CollectInformation>) {
        informationList.addAll(bean)
        // The start index is the old size: 20 items plus 10 new gives size 30, so the range starts
        // at 20 with a count of 10.
        mInformationAdapter.notifyItemRangeInserted(informationList.size - bean.size, bean.size)

        // New rows would otherwise arrive unselected while select-all is still ticked.
        if(check_whole.isChecked && mInformationAdapter.isEditMode()){
            mInformationAdapter.selectAll(true)
        }
    }


    override fun showLoading() {

    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more is turned off for every error; network errors show only the no-network state,
        // while other errors also toast the message.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun showCollectInformation(bean: List<CollectInformation>) {
        refreshLayout.setEnableLoadMore(true)
        // Replaces the list rather than appending, since this callback carries page 1.
        informationList.clear()
        informationList.addAll(bean)
        mInformationAdapter.notifyDataSetChanged()


        // A reload drops the previous selection, so in edit mode the box and counter go back to
        // zero.
        if (mInformationAdapter.isEditMode()) {
            check_whole.isChecked = false
            mInformationAdapter.clearSelection()
            tv_select_sum.text = "已选0个"
        }
    }

    // true shows the edit controls with a zeroed counter; false hides them and clears the
    // adapter's selection.
    fun setEditMode(isEdit: Boolean) {
        if (isEdit) {
            edit_ly.visibility = View.VISIBLE
            tv_delete.visibility = View.VISIBLE
            check_whole.isChecked = false
            tv_select_sum.text = "已选0个"
            mInformationAdapter.setEditMode(true)
        } else {
            edit_ly.visibility = View.GONE
            tv_delete.visibility = View.GONE
            mInformationAdapter.setEditMode(false)
            mInformationAdapter.clearSelection()
        }
    }

    companion object {
        fun newInstance(): CollectInformationFragment {
            return CollectInformationFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
