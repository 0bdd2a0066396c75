/*
 * Runs the search screen. It shows hot keywords from the presenter and the stored history as
 * tappable tags. A keyword can come from the keyboard action, the search button or a tapped tag;
 * it is recorded in SearchHistory, the tag area is hidden, and a six-page ViewPager2 of
 * SearchFragment instances is built for it and linked to the tab bar. selectedIndex is the shared
 * state: it starts from the launch intent, follows page swipes and is reapplied on every rebuild.
 * The presenter is attached in initData and detached in onDestroy, and most view callbacks are
 * left empty.
 */
package com.welvozo.dnwx.ui.home.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.SearchHistory
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.AuthorList
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.FreeCourseList
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.SearchBean
import com.welvozo.dnwx.bean.SearchList
import com.welvozo.dnwx.ui.home.contract.CommunityContract
import com.welvozo.dnwx.ui.home.fragment.SearchFragment
import com.welvozo.dnwx.ui.home.mvp.presenter.SearchPresenter
import com.google.android.material.tabs.TabLayoutMediator
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), CommunityContract.CommunityView {

    private val presenter: SearchPresenter by lazy { SearchPresenter() }
    private var tabMediator: TabLayoutMediator? = null
    // Position i names page i built in setResultsVisible, so the two orders must stay in step; the
    // array's size (6) also sets offscreenPageLimit.
    private val tabTitles = arrayOf("产品", "免费课", "资讯", "帖子", "话题", "用户")
    // Stays -1 only until initData reads the launch extra; after that it holds the page to show on
    // the next rebuild.
    private var selectedIndex = -1
    companion object {
        /**
         * A null context does nothing. selected travels as the "SELECT" extra and picks the page
         * shown on the first search, for example 3 for the "帖子" tab.
         */
        fun start(context: Context?, selected: Int) {
            if (context == null) return
            context.startActivity(
                Intent(context, SearchActivity::class.java).apply {
                    putExtra("SELECT", selected)
                }
            )
        }
    }
    override fun layoutId(): Int = R.layout.activity_search
    override fun initData() {
        // Falls back to 0, the "产品" page, when the extra is absent.
        selectedIndex = intent.getIntExtra("SELECT", 0)
        presenter.attachView(this)
        // showLoading, dismissLoading and showError switch the states of this status layout, so it
        // must be set before any presenter result arrives.
        mLayoutStatusView = multiple
    }

    override fun start() {
        // The keywords come back through showHotSearch, which builds the popular tags.
        presenter.requestHotSearch()
    }

    override fun initToolBar() {
        StatusBarHelper.config.init(this)
        StatusBarHelper.config.setupToolbar(this, toolbar)
        btn_back.setOnClickListener { finish() }
    }

    override fun initEvent() {

        // 输入变化
        edt_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence?,start: Int, before: Int, count: Int) {
                // A null sequence counts as empty; any non-empty text shows the clear button, even
                // text that is only spaces.
                if (s?.isNotEmpty() == true) {
                    btn_delete_text.visibility = View.VISIBLE
                } else {
                    btn_delete_text.visibility = View.GONE
                }
            }
            override fun afterTextChanged(p0: Editable?) {}

        })

        // 软键盘搜索
        edt_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed before the test, so input of only spaces gets the toast and
                // no search.
                val keyword = edt_search.text.toString().trim()
                if (keyword.isEmpty()) {
                    ToastUtils.show(this, "请输入您想要搜索的内容")
                } else {
                    SearchHistory.INSTANCE.add(keyword)
                    closeKeyBord(edt_search, this)
                    setResultsVisible(true)
                }
            }
            // Returning true consumes every editor action, not just the search action.
            true
        }

        btn_delete_text.setOnClickListener {
            // Clearing fires onTextChanged, which then hides this button.
            edt_search.text?.clear()
        }

        // 点击搜索
        btn_search.setOnClickListener {
            val keyword = edt_search.text
            if (keyword != null && keyword.isNotEmpty()) {
                closeKeyBord(edt_search, this)
                SearchHistory.INSTANCE.add(edt_search.text.toString().trim())
                setResultsVisible(true)
            } else {
                ToastUtils.show(this, "请输入您想要搜索的内容")
            }
        }

        // 删除历史
        btn_delete.setOnClickListener {
            // Confirming the dialog clears the stored history.
            BaseDialog.Companion.show(
                supportFragmentManager,
                "记录删除后将无法找回\n确定删除?"
            ).apply {
                setOnConfirmListener {
                    SearchHistory.INSTANCE.clear()
                    // The history adapter copies its list when it is built, so it has to be
                    // rebuilt here for the cleared history to disappear from screen.
                    setupHistoryTags()
                }
            }
        }

        // Bolds the title of the selected tab and sets deselected titles back to normal weight.
        search_tab.addOnTabSelectedListener(TabStyleListener())

        // 记录当前页
        search_vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Remembered so that a later search rebuilds the pager on the same category.
                selectedIndex = position
            }
        })
    }

    // true swaps the tag area for the tab bar and pager and rebuilds the pages; false restores the
    // tag area.
    private fun setResultsVisible(show: Boolean) {
        if (show) {
            search_tab.visibility = View.VISIBLE
            search_vp.visibility = View.VISIBLE
            search_ly.visibility = View.GONE

            // Each call makes fresh fragments from the current trimmed text, one for each category
            // key, in the same order as tabTitles.
            val fragments = arrayListOf<Fragment>(
                SearchFragment.newInstance("product",edt_search.text.toString().trim()),
                SearchFragment.newInstance("course",edt_search.text.toString().trim()),
                SearchFragment.newInstance("information",edt_search.text.toString().trim()),
                SearchFragment.newInstance("invitation",edt_search.text.toString().trim()),
                SearchFragment.newInstance("topic",edt_search.text.toString().trim()),
                SearchFragment.newInstance("user",edt_search.text.toString().trim())
            )
            val adapter = BaseFragmentAdapter2(this, fragments)
            // A limit of 6 covers every page, so once created, pages are kept while the user
            // swipes between them.
            search_vp.offscreenPageLimit = tabTitles.size
            search_vp.adapter = adapter

            // Labels each tab from its position, for example position 2 gets "资讯".
            tabMediator = TabLayoutMediator(search_tab, search_vp) { tab, position ->
                tab.text = tabTitles[position]
            }.apply { attach() }

            // Reopens the page last selected, or the one passed to start on the first search.
            search_vp.setCurrentItem(selectedIndex)
        } else {
            search_tab.visibility = View.GONE
            search_vp.visibility = View.GONE
            search_ly.visibility = View.VISIBLE
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 only switches to the no-network view; any other code shows the error view and
        // toasts msg.
        if(errorCode==ErrorCode.ERROR_1004){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
            ToastUtils.show(this, msg)
        }
    }

    override fun setLoadComplete() {}


    override fun showCommunityFreeCourses(bean: List<FreeCourseList>) {}

    override fun showLoading() {
        // Uses the status layout set in initData; if it were null, the safe call would make this
        // do nothing.
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun freshEmpty() {}

    /**
     * 显示热门搜索关键词
     * @param bean List<String>
     */
    override fun showHotSearch(bean: List<String>) {
        // One tag for each keyword in bean, each inflated from item_popular_search.
        popular_tab.adapter=object : TagAdapter<String>(bean) {
            override fun getView(
                parent: FlowLayout?,
                position: Int,
                t: String?
            ): View {
                val tv = LayoutInflater.from(this@SearchActivity)
                    .inflate(R.layout.item_popular_search, popular_tab, false) as TextView
                tv.text = t
                return tv
            }

            override fun unSelected(
                position: Int, view: View?
            ) {
                super.unSelected(position, view)

            }

            override fun onSelected(
                position: Int, view: View?
            ) {
                super.onSelected(position, view)
                // A tapped tag fills the field, moves the cursor to the end, records the keyword
                // and opens results, just like a typed search.
                edt_search.setText(bean[position])
                edt_search.setSelection(bean[position].length)
                SearchHistory.INSTANCE.add(edt_search.text.toString().trim())
                setResultsVisible(true)

            }
        }
    }

    //搜索内容
    override fun showSearchResults(bean: List<SearchList>) {
    }

    override fun showSearch(bean: SearchBean) {
    }

    //产品列表
    override fun showCommunityProducts(bean: List<ProductList>) {
    }

    //帖子列表
    override fun showInvitations(bean: List<InvitationList>) {
    }
    override fun onLikeSuccess() {
    }

    override fun onCancelLikeSuccess() {
    }

    override fun onFollowSuccess() {
    }

    override fun onUnfollowTopicSuccess() {
    }

    override fun onFollowUserSuccess() {
    }

    override fun onUnfollowUserSuccess() {
    }

    override fun onCollectSuccess() {
    }

    override fun onCancelCollectSuccess() {
    }

    override fun onReportSuccess() {
    }

    override fun onDeleteSuccess() {
    }
    override fun showInvitation(bean: InvitationBean) {
    }

    override fun showDictionary(bean: List<DictionaryBean>) {
    }
    override fun showProduct(bean: ProductBean) {
    }

    override fun showFreeCourse(bean: FreeCourseBean) {
    }

    //取达人列表
    override fun showAuthors(list: List<AuthorList>?) {
    }

    override fun showAuthor(bean: AuthorBean) {
    }

    override fun showHotTopics(bean: List<HotTopicList>) {
    }

    override fun initView()  {
        // 加载历史标签
        setupHistoryTags()
    }

    private fun setupHistoryTags() {
        // The adapter gets the list that getAll returns at this moment; tags follow that order.
        history_tab.adapter = object : TagAdapter<String>(SearchHistory.INSTANCE.getAll()) {
            override fun getView(
                parent: FlowLayout?,
                position: Int,
                t: String?
            ): View {
                val tv = LayoutInflater.from(this@SearchActivity)
                    .inflate(R.layout.item_history_search, popular_tab, false) as TextView
                tv.text = t
                return tv
            }

            override fun unSelected(
                position: Int, view: View?
            ) {
                super.unSelected(position, view)

            }

            override fun onSelected(
                position: Int, view: View?
            ) {
                super.onSelected(position, view)
                // The keyword is looked up by position in a fresh getAll() at tap time, not in the
                // adapter's copy.
                edt_search.setText(SearchHistory.INSTANCE.getAll()[position])
                edt_search.setSelection(SearchHistory.INSTANCE.getAll()[position].length)
                // Adding happens after the field is set, so the history saved is the tapped
                // keyword, trimmed.
                SearchHistory.INSTANCE.add(edt_search.text.toString().trim())
                setResultsVisible(true)

            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ends the presenter link made in initData, after the base class has torn down.
        presenter.detachView()
    }
}
