/*
 * Shows a paged list of practice records for one subject and plate, both read from the extras that
 * launch puts into the intent, in a RecyclerView inside a pull-to-refresh layout. start asks the
 * presenter for page 1. The presenter's callbacks then replace the list (showHistoryRecords) or
 * append to it (setLoadMore), switch the status view to empty, error or no-network, and clear the
 * refresh, load-more and dialog states in dismissLoading. An item tap saves its title, subtitle,
 * position and page count in fields before asking for detail, so that showHistoryDetail can pass
 * them on to PracticeExamActivity. The presenter is attached in initData and detached in
 * onDestroy.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeRecord
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.practice.contract.PracticeHistoryContract
import com.welvozo.dnwx.ui.practice.adapter.ZLMPracticeAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.ZLMPracticePresenter
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/***
 *  练习记录界面
 */
class ZLMPracticeActivity : BaseActivity(), PracticeHistoryContract.View2 {
    /**
     * questionIndex and pageCount are set by onPracticeClick and read later in showHistoryDetail,
     * so they hold the values of the last tapped item.
     */
    private var questionIndex = 0
    private var pageCount = 1
    private var loadingDialog: PracticeLoadingDialog? = null
    private var title: String = ""
    private var subtitle = ""
    private var subjectId = ""
    private var plate = ""

    companion object {
        const val PLATE_801 = "801"
        const val PLATE_802 = "802"
        const val PLATE_804 = "804"

        fun launch(context: Context?, subjectId: String, plate: String) {
            val intent = Intent(context, ZLMPracticeActivity::class.java)
            intent.putExtra("SubjectId", subjectId)
            intent.putExtra("Plate", plate)
            context?.startActivity(intent)
        }
    }

    /**
     * The adapter holds this same list, so every change to it is followed by a notify call on the
     * adapter.
     */
    private val records = ArrayList<PracticeRecord>()

    private val adapter by lazy { ZLMPracticeAdapter(this, records) }

    private val presenter by lazy {
        ZLMPracticePresenter()
    }

    override fun layoutId(): Int = R.layout.activity_zlm_practice

    override fun showLoading() {

    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }

    /**
     * Any dialog still showing is dismissed first, so quick repeated taps leave only one dialog in
     * loadingDialog.
     */
    private fun showLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this)
        loadingDialog?.showDialog()
    }

    override fun showHistorySubjects(bean: SubjectListBean?) {
        if (bean != null) {
            PracticeAnalysisActivity.launch(this, bean)
        } else {
            ToastUtils.show("")
        }
    }


    override fun showHistoryDetail(bean: SubjectListBean) {


        PracticeExamActivity.start(
            this, title, bean, questionIndex, subtitle, pageCount
        )
    }

    /**
     * Replaces the whole list with a first page and turns load-more back on, because freshEmpty
     * and showError turn it off.
     */
    override fun showHistoryRecords(bean: List<PracticeRecord>) {

        findViewById<TextView>(R.id.titleRight).text = ""

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        records.clear()
        records.addAll(bean)
        adapter.notifyDataSetChanged()
    }

    /**
     * Finishes both refresh and load-more, whichever of them started the request, and closes the
     * dialog opened by item taps.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    override fun freshEmpty() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun initData() {
        presenter.attachView(this)

        subjectId = intent.getStringExtra("SubjectId") ?: ""
        plate = intent.getStringExtra("Plate") ?: ""

        // The plate value picks the title text; any value other than the two constants falls
        // through to else.
        val st = when (plate) {
            PLATE_801 -> ""
            PLATE_802 -> ""
            else -> ""
        }

        findViewById<AppCompatTextView>(R.id.titleName).text = st
    }

    override fun initEvent() {
        // 切换标题文字并将列表倒序
        findViewById<TextView>(R.id.titleRight).setOnClickListener {
            if (findViewById<TextView>(R.id.titleRight).text == "") {
                findViewById<TextView>(R.id.titleRight).text = ""
            } else {
                findViewById<TextView>(R.id.titleRight).text = ""
            }
            val list = arrayListOf<PracticeRecord>()
            // Copies the rows in reverse and refills records, so [A, B, C] becomes [C, B, A];
            // pages added later by setLoadMore still go at the end.
            for (i in records.size - 1 downTo 0) {
                list.add(records[i])
            }
            records.clear()
            records.addAll(list)
            adapter.notifyDataSetChanged()
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener {
            // A pull-to-refresh asks for page 1, and load-more passes null, which leaves the
            // choice of the next page to the presenter.
            presenter.requestHistoryPage(1, subjectId, plate)
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(OnLoadMoreListener {
            presenter.requestHistoryPage(null, subjectId, plate)
        })

        adapter.onPracticeClick = { title, subtitle, position, pageSize ->
            showLoadingDialog()
            this.title = title
            this.questionIndex = position
            this.subtitle = subtitle
            this.pageCount = if (pageSize == 0) {
                1
            } else {
                pageSize
            }
            presenter.requestHistoryDetail(subtitle)
        }

        // The analysis tap passes the item value with 2 to requestHistory; the result comes back
        // through showHistorySubjects.
        adapter.onAnalysisClick = {
            showLoadingDialog()
            presenter.requestHistory(it, 2)
        }

    }

    override fun initToolBar() {

        findViewById<TextView>(R.id.titleRight).visibility = View.VISIBLE

        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbarPadding(this, findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {

            finish()
        }
    }

    override fun initView() {
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multiply)


        val zlmList = findViewById<RecyclerView>(R.id.zlm_rl)
        zlmList.layoutManager = LinearLayoutManager(this)
        zlmList.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Each return to this screen from another activity reloads page 1 and shows the loading view.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }


    override fun setLoadComplete() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
    }

    /**
     * Adds after the current last row and notifies only the new range, so 20 rows plus 10 new ones
     * insert positions 20 to 29.
     */
    override fun setLoadMore(bean: List<PracticeRecord>) {
        val start = records.size
        records.addAll(bean)
        adapter.notifyItemRangeInserted(start, bean.size)
    }

    /**
     * Every error turns off load-more. ERROR_1004 shows the no-network view. Code 1000 only shows
     * a toast and keeps the current view. Any other code shows the error view and a toast.
     */
    override fun showError(msg: String, errorCode: Int) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else if (errorCode == 1000) {
            ToastUtils.show(msg)
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }

    }

    /**
     * Shows the loading view, then asks for page 1 with the subjectId and plate read in initData.
     */
    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestHistoryPage(1, subjectId, plate)
    }
}
