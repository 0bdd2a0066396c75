/*
 * Shows a tabbed, paged list of articles for one type, which newInstance stores in the arguments
 * and initView reads back. showTabs stores the tab list and requests page 1 of the selected tab.
 * showArticles, setLoadMore and freshEmpty then fill or clear the articles list that the article
 * adapter wraps. Tab taps, pull-to-refresh and load-more all request pages for tabs[selectedTab],
 * with type as a string. A like tap records clickedPosition and sends a request, and showMessage
 * later flips that row's like state.
 */
package com.welvozo.dnwx.ui.information.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InformationArticle
import com.welvozo.dnwx.bean.InformationTabBean
import com.welvozo.dnwx.ui.information.adapter.InformationAdapter
import com.welvozo.dnwx.ui.information.adapter.InformationTabAdapter
import com.welvozo.dnwx.ui.information.contract.ArticleListContract
import com.welvozo.dnwx.ui.information.mvp.presenter.InformationPresenter
import com.welvozo.dnwx.view.recyclerView.CenterLayoutManager
import kotlinx.android.synthetic.main.fragment_information_content.*

@Suppress("DEPRECATION")
class ContentFragment : BaseFragment(), ArticleListContract.View2 {
    override fun getLayoutId(): Int {
        return R.layout.fragment_information_content
    }

    // Kept so the tab listener can smooth-scroll the tab strip to a tapped index.
    private var layoutManager: CenterLayoutManager? = null
    private var type: Int = 0
    // Index into tabs. It is kept across showTabs calls, so a reload stays on the same tab
    // whenever that index still exists.
    private var selectedTab = 0
    // Row of the last like tap. showMessage applies its result to this row, not to a row carried
    // with the response.
    private var clickedPosition = 0

    private val tabs = ArrayList<InformationTabBean>()
    // Both adapters wrap the lists above, so every change is made to the list and then announced
    // with a notify call.
    private val mTabAdapter by lazy { InformationTabAdapter(context, tabs) }
    private val articles = ArrayList<InformationArticle>()
    private val mAdapter by lazy { InformationAdapter(context, articles) }
    private val presenter by lazy { InformationPresenter() }

    // Also reached through showNotice, so like and notice results take the same path. For example,
    // a row with isLike false and like_count 3 becomes true and 4. Unliking at 0 leaves the count
    // at 0.
    override fun showMessage(msg: String) {
        ToastUtils.show()
        // Flip the like state of the clicked article and adjust its counter
        mAdapter.data[clickedPosition].isLike = !mAdapter.data[clickedPosition].isLike
        if (mAdapter.data[clickedPosition].isLike) {
            mAdapter.data[clickedPosition].like_count++
        } else if (mAdapter.data[clickedPosition].like_count >= 1) {
            mAdapter.data[clickedPosition].like_count--
        }
        mAdapter.notifyItemChanged(clickedPosition, mAdapter.likePayload)
    }

    override fun showLoading() {

    }

    // Ends both the refresh and the load-more animation, whichever one started the request.
    override fun dismissLoading() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        multiple_list.showContent()
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    // The tabs list is refilled in place because mTabAdapter holds the same instance.
    override fun showTabs(bean: List<InformationTabBean>) {
        tabs.clear()
        tabs.addAll(bean)
        mTabAdapter.notifyDataSetChanged()
        // Loads page 1 of the remembered tab. It falls back to the first tab when the new list has
        // no entry at selectedTab, and loads nothing when the list is empty.
        if (selectedTab >= tabs.size) selectedTab = 0
        if (tabs.isEmpty()) return
        presenter.requestPage(1, tabs[selectedTab].article_category_id, type.toString())
    }

    // Clears the rows and switches the status view to its empty state.
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(true)
        articles.clear()
        mAdapter.notifyDataSetChanged()
        multiple_list.showEmpty()
    }

    override fun initEvent() {
        // The tab is redrawn and scrolled to on every tap. Page 1 is requested only when the tap
        // moves to a different tab.
        mTabAdapter.tabSelectedListener = { index ->
            mTabAdapter.notifyItemChanged(index, mTabAdapter.tabPayload)
            layoutManager?.smoothScrollToPosition(subtitle_tabLayout, RecyclerView.State(), index)
            if (index != selectedTab) {
                selectedTab = index
                multiple_list.showLoading()
                presenter.requestPage(1, tabs[index].article_category_id, type.toString())
            }
        }
        refreshLayout.setOnRefreshListener {
            presenter.requestPage(1, tabs[selectedTab].article_category_id, type.toString())
        }
        refreshLayout.setOnLoadMoreListener {
            // Passes null instead of a page number, unlike refresh, which always asks for page 1.
            presenter.requestPage(null, tabs[selectedTab].article_category_id, type.toString())
        }
        // isLike is the row's current state. An unliked row sends requestLike, and a liked row
        // sends requestNotice.
        mAdapter.likeListener = { isLike, position, articleId ->
            showLoadingDialog()
            clickedPosition = position
            if (!isLike) {
                presenter.requestLike(articleId)
            } else {
                presenter.requestNotice(articleId)
            }
        }

    }

    override fun initView() {
        // Falls back to 0 when no arguments were set. lazyLoad then makes no request.
        type = arguments?.getInt("Type") ?: 0
        presenter.attachView(this)

        // Hands the multi-state view to the base class, so showError and lazyLoad drive it through
        // mLayoutStatusView.
        mLayoutStatusView = multiple

        layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        subtitle_tabLayout.layoutManager = layoutManager
        subtitle_tabLayout.adapter = mTabAdapter

        rl_information.layoutManager = LinearLayoutManager(context)
        rl_information.adapter = mAdapter
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        // With type 0 nothing is requested, and the loading state stays on screen.
        if (type != 0) {
            presenter.requestArticles(type.toString())
        }
    }

    override fun showNotice(msg: String) {
        showMessage(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showArticles(bean: List<InformationArticle>) {
        refreshLayout.setEnableLoadMore(true)
        articles.clear()
        articles.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    // New rows are appended after the old end. For example, 10 rows plus 5 new ones notify
    // positions 10 to 14.
    override fun setLoadMore(bean: List<InformationArticle>) {
        val start = articles.size
        articles.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    // Load-more stays off until showArticles or freshEmpty turns it back on. ERROR_1004 shows the
    // no-network view without a toast.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            showToast(msg)
        }
    }

    override fun onRequestError(msg: String, errorCode: Int) {
        ToastUtils.showText(msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object Factory {
        const val REQUEST_CODE_201 = 201
        const val REQUEST_CODE_202 = 202
        const val REQUEST_CODE_203 = 203
        const val REQUEST_CODE_204 = 204
        const val REQUEST_CODE_205 = 205

        /**
         * Stores type under the "Type" key that initView reads.
         */
        fun newInstance(type: Int): ContentFragment {
            val fragment = ContentFragment()
            val bundle = Bundle()
            bundle.putInt("Type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
