/*
 * Shows a paged list of collected products in a RecyclerView, with pull-to-refresh, load-more, and
 * an edit mode for selecting and removing items. The presenter is attached in initView, detached
 * in onDestroy, and answers through the View2 callbacks. showCollectProducts replaces collectList
 * and setLoadMore appends to it. The adapter's selection is mirrored into the select-all checkbox
 * and the count label after each selection change, refresh, load-more or delete.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils as ToastUtil
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CollectProductList
import com.welvozo.dnwx.ui.mine.activity.CollectActivity
import com.welvozo.dnwx.ui.mine.adapter.CollectProductAdapter
import com.welvozo.dnwx.ui.mine.contract.CollectProductContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.CollectProductPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_collect_product.*

/**
 * 类描述:收藏商品Fragment
 */
class CollectProductFragment : BaseFragment(), CollectProductContract.View2 {

    // The adapter gets this same list instance, so it is changed in place and each change is
    // followed by a notify call.
    private val collectList = ArrayList<CollectProductList>()

    // Built lazily, so context is read on first access rather than at construction.
    private val mAdapter: CollectProductAdapter by lazy {
        CollectProductAdapter(context, collectList)
    }

    private val presenter: CollectProductPresenter by lazy {
        CollectProductPresenter()
    }

    companion object FragmentFactory {
        fun newInstance(): CollectProductFragment {
            return CollectProductFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collect_product
    }

    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_collect_product.layoutManager = LinearLayoutManager(context)
        rl_collect_product.adapter = mAdapter
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        // Page 1 asks for a fresh first page; the load-more listener passes null instead, leaving
        // the next page to the presenter.
        presenter.requestCollectProducts(1)
    }


    @SuppressLint("SetTextI18n")
    override fun initEvent() {

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter.requestCollectProducts(1)
            }

        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                presenter.requestCollectProducts(null)
            }
        })

        // 全选
        check_whole.setOnClickListener {
            // Applies the checkbox's new state to every item, so it both selects and clears all.
            mAdapter.selectAll(check_whole.isChecked)
        }

        // 商品选中回调
        mAdapter.setSelectionListener { isAllSelected ->
            check_whole.isChecked = isAllSelected
            tv_select_sum.text = "已选${mAdapter.getSelectedIds().size}个"
        }

        tv_delete.setOnClickListener {
            // The confirm dialog only opens with at least one item selected; on confirm, the
            // loading dialog is shown and the outcome arrives in cancelCollectSuccess.
            if (mAdapter.getSelectedIds().isNotEmpty())
                BaseDialog.show(
                    childFragmentManager,
                    "数据删除后将无法找回\n确定删除?",
                )
                    .setOnConfirmListener {
                        showLoadingDialog()
                        presenter.cancelCollectProducts(mAdapter.getSelectedIds())
                    }
        }
    }

    // Entering edit mode resets the checkbox and count to zero; leaving it clears the adapter
    // selection so ids do not carry into the next session.
    fun setEditMode(isEdit: Boolean) {
        if (isEdit) {
            edit_ly.visibility = View.VISIBLE
            tv_delete.visibility = View.VISIBLE
            check_whole.isChecked = false
            tv_select_sum.text = "已选0个"
            mAdapter.setEditMode(true)
        } else {
            edit_ly.visibility = View.GONE
            tv_delete.visibility = View.GONE
            mAdapter.setEditMode(false)
            mAdapter.clearSelection()
        }
    }


    override fun showCollectProducts(bean: List<CollectProductList>) {
        // Load-more is switched back on here because freshEmpty and showError turn it off.
        refreshLayout.setEnableLoadMore(true)
        collectList.clear()
        collectList.addAll(bean)
        mAdapter.notifyDataSetChanged()
        // After a reload the old selected ids may no longer match the rows, so selection is reset
        // while editing.
        if (mAdapter.isEditMode()) {
            check_whole.isChecked = false
            mAdapter.clearSelection()
            tv_select_sum.text = "已选0个"
        }
    }


    override fun setLoadMore(bean: List<CollectProductList>) {
        this.collectList.addAll(bean)
        // Insert start is the old size: with 20 rows and 10 new ones, size becomes 30 and
        // positions 20 to 29 are inserted.
        mAdapter.notifyItemRangeInserted(collectList.size - bean.size, bean.size)
        // Keeps a checked select-all truthful by selecting the newly loaded rows too.
        if (check_whole.isChecked && mAdapter.isEditMode()) {
            mAdapter.selectAll(true)
        }
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        // Clears both the status view and the loading dialog, since the request may have come from
        // lazyLoad or from delete.
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }


    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // Network failures show the no-network view without a toast; other errors show the error
        // view and toast the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this@CollectProductFragment, msg)
        }
    }


    /**
     * 取消收藏成功
     */
    override fun cancelCollectSuccess(msg: String) {
        ToastUtil.show()
        check_whole.isChecked = false
        tv_select_sum.text = "已选0个"
        edit_ly.visibility = View.GONE
        tv_delete.visibility = View.GONE
        mAdapter.removeData()
        mAdapter.setEditMode(false)
        // 刷新数据
        if (mAdapter.data.size < 20) {
            presenter.requestCollectProducts(1)
        }

        (activity as CollectActivity).resetEditing(0)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter stays attached until onDestroy rather than onDestroyView.
        presenter.detachView()
    }

}
