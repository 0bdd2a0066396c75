/*
 * Shows a course's introduction for a node and opens a bookstore page on request. The node id
 * comes from the fragment arguments set by newInstance. It is replaced whenever a ChapterList
 * event arrives on the "lb_detail" bus tag, and that event also reloads the detail. The
 * introduction is folded to five lines; the see-all button unfolds it and then hides itself. The
 * presenter is attached in initView and detached in onDestroy, after the bus subscription is
 * removed.
 */
package com.easefun.polyv.cloudclassdemo.watch.detail

import android.os.Bundle
import android.view.View
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.BookStoreLinkBean
import com.easefun.polyv.cloudclassdemo.bean.ChapterList
import com.easefun.polyv.cloudclassdemo.bean.CourseDetailBean
import com.easefun.polyv.cloudclassdemo.watch.detail.mvp.contract.PolyvDetailContract
import com.easefun.polyv.cloudclassdemo.watch.detail.mvp.presenter.PolyvDetailPresenter
import kotlinx.android.synthetic.main.fragment_zb_detail.*

/**
 *描述: 点播详情
 */
class PolyvDetailFragment : BaseFragment(), PolyvDetailContract.DetailView {

    private val presenter by lazy { PolyvDetailPresenter() }
    // Stays empty until the arguments or a bus event supply an id.
    private var nodeId = ""

    override fun layoutId(): Int {
        return R.layout.fragment_zb_detail
    }

    override fun initListener() {
        RxBus.getDefault().subscribe(this, "lb_detail", object : RxBus.Callback<ChapterList>() {
            override fun onEvent(t: ChapterList) {
                // Each chapter event replaces the node id, so the shown detail follows the latest
                // event.
                nodeId = t.node_id
                loadCourseDetail()
            }
        })
        btn_see_all.setOnClickListener {
            tv_content.setIsFold(true)//完全展开
            btn_see_all.visibility = View.GONE
        }
        btn_book_store.setOnClickListener {
            showLoadingDialog()
            // The dialog opened here is closed only by dismissLoading, because showLoading and
            // showError do nothing in this fragment.
            presenter.getBookStoreLink("pc_bookshop")
        }
    }

    override fun initView() {
        presenter.attachView(this)
        nodeId = arguments?.getString("node_id") ?: ""
        // 折起
        tv_content.setFoldLine(5)
        // When the fold span reports a click with true, the see-all button is shown again.
        tv_content.setMFolderSpanClickListener { itClicked ->
            if (itClicked) {
                btn_see_all.visibility = View.VISIBLE
            }
        }
    }

    override fun loadCourseDetail() {
        presenter.getCourseDetail(nodeId)
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        super.onDestroy()
        presenter.detachView()
    }

    // 显示课程简介
    override fun showCourseDetail(bean: CourseDetailBean) {
        tv_content.text = bean.intro
        // An introduction of five lines or fewer fits inside the fold, so the see-all button is
        // hidden.
        if (tv_content.lineCount <= 5) {
            btn_see_all.visibility = View.GONE
        }
    }

    override fun showBookStoreLinks(bean: List<BookStoreLinkBean>) {
        if (bean.isNotEmpty()) {
            // Only the first link is used, and an empty list does nothing.
            BookStoreActivity.start(context, bean[0].link)
        }
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        hideLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {

    }

    companion object Factory {
        /**
         * Stores the id under "node_id", the key that initView reads back.
         */
        fun newInstance(nodeId: String): PolyvDetailFragment {
            var f = PolyvDetailFragment()
            var bundle = Bundle()
            bundle.putString("node_id", nodeId)
            f.arguments = bundle
            return f
        }
    }
}
