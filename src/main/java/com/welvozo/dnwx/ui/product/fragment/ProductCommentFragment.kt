/*
 * Shows a product's comments in a pull-to-refresh list that can load more pages. Requests go to
 * the presenter: page 1 on first load and on refresh, and null on load more. Replies come back
 * through the View2 callbacks. showComments replaces the list, setLoadMore appends to it, and
 * setLoadComplete marks that no data remains. freshEmpty and showError turn load-more off.
 * initView has to run first, because it reads productId and attaches the presenter that lazyLoad
 * uses.
 */
package com.welvozo.dnwx.ui.product.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCommentList
import com.welvozo.dnwx.product.contract.ProductCommentContract
import com.welvozo.dnwx.ui.product.adapter.ProductCommentAdapter
import com.welvozo.dnwx.ui.product.mvp.presenter.ProductCommentPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_product_comment.*

class ProductCommentFragment: BaseFragment(), ProductCommentContract.View2 {
    // Shows the loading state and then asks for the first page of comments for productId.
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.loadComments(productId, 1)
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    // Ends both the refresh and the load-more animation, so either gesture is finished whichever
    // one started the request.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    override fun freshEmpty() {
        // Load-more is turned off so the footer cannot ask for more pages of an empty list.
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showError(msg: String, errorCode: Int) {
       refreshLayout.setEnableLoadMore(false)
        // ERROR_1004 shows the no-network view with no toast. Any other code shows the error view
        // and toasts msg.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        }else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    // The list is refilled in place because it is the same instance the adapter was constructed
    // with. Only this first-page path calls setEnableLoadMore(true); the empty and error paths call setEnableLoadMore(false).
    override fun showComments(bean: List<ProductCommentList>) {
        refreshLayout.setEnableLoadMore(true)
        comments.clear()
        comments.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun  getLayoutId() = R.layout.fragment_product_comment
    private var productId:String = ""
    override fun initView() {
        // If the "ID" argument is missing, productId becomes "" and is still passed to the
        // presenter.
        productId = arguments?.getString("ID")?:""
         presenter.attachView(this)
        // Set here so that lazyLoad's showLoading has a status view to act on.
        mLayoutStatusView = multiply

        rl_comment.layoutManager = LinearLayoutManager(context)
        rl_comment.adapter = mAdapter
    }

    // This is the same list the adapter holds. Every update changes it in place and then notifies
    // the adapter.
    private val comments = ArrayList<ProductCommentList>()
    private val mAdapter:ProductCommentAdapter by lazy {
        ProductCommentAdapter(context, comments)
    }

    private val presenter by lazy {ProductCommentPresenter()}

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                presenter.loadComments(productId,1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Refresh passes page 1 and load-more passes null.
                presenter.loadComments(productId,null)
            }
        })
    }

    override fun setLoadMore(bean: List<ProductCommentList>) {
        // start is the size before the append. With 10 items and 5 new ones, the call becomes
        // notifyItemRangeInserted(10, 5), which covers positions 10 to 14.
        val start = comments.size
        comments.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached in onDestroy, not in onDestroyView.
        presenter.detachView()
    }

    override fun showLoading() {
    }

    companion object {
        /**
         * Stores id under "ID", the key initView reads back.
         */
        fun newInstance(id: String): ProductCommentFragment{
            val fragment = ProductCommentFragment()
            val bundle = Bundle()
            bundle.putString("ID", id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
