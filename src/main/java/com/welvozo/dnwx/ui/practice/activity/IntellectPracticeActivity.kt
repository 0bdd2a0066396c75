/*
 * Shows the practice entries for one subject and question type, passed in through the launch
 * intent, and starts a practice session from a chosen entry. The presenter fills the list by
 * pages: refresh and the first load ask for page 1, while load-more passes null and appends the
 * result. Tapping an entry stores its mode, title and point id in fields, because later presenter
 * callbacks read them back. Those callbacks either open the type-picker dialog or open the exam,
 * test or analysis screen.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.IntellectPractice
import com.welvozo.dnwx.bean.IntellectPracticeBean
import com.welvozo.dnwx.bean.PracticeTypeBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.ui.practice.adapter.IntellectPracticeAdapter
import com.welvozo.dnwx.practice.contract.IntellectPracticeContract
import com.welvozo.dnwx.ui.practice.mvp.presenter.IntellectPracticePresenter
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import com.welvozo.dnwx.view.dialog.PracticeTypeDialog
import kotlinx.android.synthetic.main.activity_intellect_practice.*

class IntellectPracticeActivity : BaseActivity(), IntellectPracticeContract.View2{

    // Decides which screen showSubjectList opens, and whether requestIntellectPractice or
    // requestIntellectPracticeByType is used.
    private var practiceMode = 0 //1理论考试模式 2分章节测试模式 3错题分析模式
    private var subjectId = ""
    private var type = ""
    private var loadingDialog: PracticeLoadingDialog? =null
    private val practiceList = ArrayList<IntellectPractice>()
    private val mAdapter by lazy { IntellectPracticeAdapter(this,practiceList) }
    private val presenter by lazy { IntellectPracticePresenter() }
    private var title = ""
    private var pointId = ""

    override fun layoutId() = R.layout.activity_intellect_practice

    private fun dismissLoadingDialog(){
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }

    // Dismisses any dialog still showing before creating a new one, so at most one loading dialog
    // is referenced at a time.
    private fun showLoadingDialog(){
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this)
        loadingDialog?.showDialog()
    }

    override fun showLoading() {
    }

    // Ends both the refresh and load-more animations, because this one callback serves both kinds
    // of request.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun initData() {
        presenter.attachView(this)
        subjectId = intent.getStringExtra("SubjectId") ?: ""
        type = intent.getStringExtra("Type") ?: ""
        // Any type other than TYPE_OBJECTIVE gets the subjective title.
        titleName.text = if(type == TYPE_OBJECTIVE) "客观题练习" else "主观题练习"
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener {
            presenter.requestPracticeTypes(1,subjectId,type)
        }

        refreshLayout.setOnLoadMoreListener {
            presenter.requestPracticeTypes(null,subjectId,type)
        }

        // The lambda's title, pointId and subjectId shadow the fields, so `this.` is needed to
        // store them. Objective entries first call requestPracticeStatus with the tapped item's
        // subjectId. Other entries request questions directly with an empty selection and the
        // activity's own subjectId.
        mAdapter.listener = {model,title,pointId ,subjectId->
            showLoadingDialog()
            this.practiceMode = model
            this.title = title
            this.pointId = pointId
            if(type == TYPE_OBJECTIVE){
                presenter.requestPracticeStatus(type,pointId,subjectId)
            }else if(this.practiceMode == 3){
                presenter.requestIntellectPractice(pointId, type, arrayListOf(), this.subjectId)
            }else{
                presenter.requestIntellectPracticeByType(pointId, type, arrayListOf(), this.subjectId, "803", practiceMode)
            }
        }
    }

    override fun initToolBar() {
        StatusBarHelper.changeBarBackgroundColor(this)
        StatusBarHelper.setMargin(this@IntellectPracticeActivity,toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initView() {
        mLayoutStatusView = multiply
        intellect_rl.layoutManager = LinearLayoutManager(this)
        intellect_rl.adapter = mAdapter
    }

    override fun showError(msg: String, errorCode: Int) {
        // A network error shows only the no-network view, with no toast.
        if(errorCode == ErrorCode.NETWORK_ERROR){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showIntellectPractice(bean: IntellectPracticeBean) {

        tv_tip.text = "每次最多随机抽取${bean.random_count}道题目!"

        // An empty result leaves any earlier items in the list and only switches the status view
        // to empty.
        if(bean.list.isNotEmpty()){
            practiceList.clear()
            practiceList.addAll(bean.list)
            mAdapter.notifyDataSetChanged()
        }else{
            mLayoutStatusView?.showEmpty()
        }
    }

    override fun freshEmpty() {
        // Turns load-more off so an empty subject cannot be paged further.
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<IntellectPractice>) {
        // Inserted items are notified from the old size. For example, with 10 items and 5 new ones
        // the call is notifyItemRangeInserted(10, 5).
        val start = practiceList.size
        practiceList.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun start() {
        // Shows the full-screen loading state before the first page request.
        mLayoutStatusView?.showLoading()
        presenter.requestPracticeTypes(1,subjectId,type)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so it does not call back into a destroyed activity.
        presenter.detachView()
    }

    override fun showSubjectList(bean: SubjectListBean) {
        if(bean.list.isNotEmpty()){
            // Every mode uses the first entry of the list. The exam and test screens take its
            // paper_id, and a mode outside 1 to 3 opens nothing.
            when (practiceMode) {
                1 -> {//考试
                    PracticeExamActivity.start(this@IntellectPracticeActivity,title, bean ,0,(bean.list[0]).paper_id)
                }
                2 -> {//练习
                    PracticeTestActivity.start(this@IntellectPracticeActivity,title, bean ,(bean.list[0]).paper_id)
                }
                3 -> {//错题
                    PracticeAnalysisActivity.launch(this@IntellectPracticeActivity,bean, 5)
                }
            }
        }else{
            ToastUtils.showToast("暂无试题")
        }
    }

    override fun showPracticeTypes(bean: List<PracticeTypeBean>) {
        // Copies the types into an ArrayList for PracticeTypeDialog.show.
        val list = ArrayList<PracticeTypeBean>()
        list.addAll(bean)
        // The types chosen in the dialog replace the empty selection used at 84 and 86. The
        // request reuses pointId and practiceMode as stored by the last tap.
        PracticeTypeDialog.show(supportFragmentManager,list).callback = {
            showLoadingDialog()
            if(practiceMode == 3){
                presenter.requestIntellectPractice(pointId, type, it, subjectId)
            }else{
                presenter.requestIntellectPracticeByType(pointId, type, it, subjectId, "803", practiceMode)
            }
        }
    }

    companion object Launcher{

        const val TYPE_OBJECTIVE = "1201"

        const val TYPE_SUBJECTIVE = "1202"

        /**
         * With a null context the safe call starts nothing.
         */
        fun start(context: Context?, id :String,type:String){
            val intent = Intent(context, IntellectPracticeActivity::class.java)
            intent.putExtra("SubjectId",id)
            intent.putExtra("Type",type)
            context?.startActivity(intent)
        }
    }
}
