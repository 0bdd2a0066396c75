/*
 * Shows the exam report for the sheet id passed in the launching intent. start() puts the status
 * view into its loading state and asks the presenter for the report. showExamReport then fills the
 * header, statistics and answer list, and stores the paper id, name, report type and exam minutes.
 * The redo button and showSubjectDetail read those stored values later, and the two analysis
 * buttons request subject lists for the same sheet. Each button request opens a fresh loading
 * dialog, which dismissLoading closes.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ExamReportAnswer
import com.welvozo.dnwx.bean.ExamReportBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.practice.contract.ExamReportContract
import com.welvozo.dnwx.ui.practice.adapter.PracticeReportAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.ExamReportPresenter
import com.welvozo.dnwx.view.ClockView
import com.welvozo.dnwx.view.ExamClockView
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import java.math.BigDecimal

class ExamReportActivity : BaseActivity(), ExamReportContract.View2 {


    /**
     * Read from the "SheetId" extra that launch writes; it is empty when the extra is missing.
     */
    private var sheetId: String = ""

    /**
     * This same list instance is handed to the adapter, so showExamReport refills it in place
     * instead of replacing it.
     */
    private val answerList = ArrayList<ExamReportAnswer>()
    private val mAdapter by lazy {
        PracticeReportAdapter(this, answerList)
    }

    /**
     * Attached in initData before any request is made, and detached in onDestroy.
     */
    private val presenter by lazy {
        ExamReportPresenter()
    }

    /**
     * Empty until showExamReport runs, so confirming a redo before the report has arrived sends an
     * empty paper id.
     */
    private var paperId: String = ""
    private var paperName = ""

    override fun layoutId(): Int = R.layout.activity_exam_report

    override fun initData() {
        presenter.attachView(this)
        // Assigned here, and every later use goes through ?. so an absent view is simply skipped.
        mLayoutStatusView = findViewById(R.id.multiply)
        sheetId = intent.getStringExtra("SheetId") ?: ""
    }

    override fun initEvent() {
        findViewById<AppCompatButton>(R.id.btn_redo).setOnClickListener {
            // Asks the user to confirm first, because the dialog warns that restarting clears the
            // current record.
            BaseDialog.show(
                supportFragmentManager,
                "重新开始将会清空当前记录 确定是否重新开始？"
            ).setOnConfirmListener {
                showLoadingDialog()
                presenter.requestExamDetail(paperId)
            }
        }

        findViewById<AppCompatButton>(R.id.btn_error_analysis).setOnClickListener {
            showLoadingDialog()
            // Both analysis buttons request the same sheet and differ only in the mode argument: 1
            // here and 2 for the all-analysis button.
            presenter.requestExamSubjects(sheetId, 1)
        }

        findViewById<AppCompatButton>(R.id.btn_all_analysis).setOnClickListener {
            showLoadingDialog()
            presenter.requestExamSubjects(sheetId, 2)
        }
    }

    override fun initToolBar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbar(this, findViewById(R.id.toolbar))
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.report_rl).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.report_rl).adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    @SuppressLint("SetTextI18n")
    override fun showExamReport(bean: ExamReportBean) {
        // Stored before anything else, because showSubjectDetail chooses which screen to open from
        // this value.
        reportType = bean.report_type
        paperId = bean.paper_id
        paperName = bean.paper_name
        findViewById<AppCompatTextView>(R.id.titleName).text = bean.paper_name
        examMinute = bean.exam_minute
        // For type 1, the accuracy text is right_rate times 100 as a float, e.g. 0.85 becomes
        // "85.0%", and the score drives the exam clock. Other types show done_rate as given and
        // animate the other clock with the same percentage.
        if (bean.report_type == 1) {
            findViewById<AppCompatTextView>(R.id.tv_accuracy).text = "${
                bean.statistics.right_rate.multiply(BigDecimal(100)).toFloat()
            }%"
            findViewById<AppCompatTextView>(R.id.tv_accuracy_tip).text = "正确率"
            findViewById<ExamClockView>(R.id.exam_clock_view).visibility = View.VISIBLE
            findViewById<ClockView>(R.id.test_clock_view).visibility = View.GONE
            findViewById<ExamClockView>(R.id.exam_clock_view).setNumAnimator(bean.statistics.score)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_accuracy).text =
                bean.statistics.done_rate
            findViewById<AppCompatTextView>(R.id.tv_accuracy_tip).text = "完成率"
            findViewById<ExamClockView>(R.id.exam_clock_view).visibility = View.GONE
            findViewById<ClockView>(R.id.test_clock_view).visibility = View.VISIBLE
            findViewById<ClockView>(R.id.test_clock_view).setNumAnimator(
                bean.statistics.right_rate.multiply(BigDecimal(100)).toFloat()
            )
        }
        findViewById<TextView>(R.id.tv_time).text = "交卷时间：${bean.statistics.time}"
        findViewById<AppCompatTextView>(R.id.tv_answer_num).text = bean.statistics.right_count
        findViewById<AppCompatTextView>(R.id.tv_objective_num).text = bean.statistics.kg_count
        findViewById<AppCompatTextView>(R.id.tv_total_count).text = bean.statistics.total_count
        findViewById<AppCompatTextView>(R.id.tv_done_num).text =
            "${bean.statistics.done_count}/${bean.statistics.total_count}"
        findViewById<AppCompatTextView>(R.id.tv_average_accuracy).text =
            bean.statistics.avg_right_rate
        findViewById<AppCompatTextView>(R.id.tv_test_time).text = bean.statistics.total_time
        findViewById<AppCompatTextView>(R.id.tv_highest_accuracy).text =
            bean.statistics.hightest_right_rate
        findViewById<AppCompatTextView>(R.id.tv_test_num).text = bean.statistics.answer_count

        // The list is cleared, refilled, then the adapter is notified once for the whole reload.
        answerList.clear()
        answerList.addAll(bean.result_list)
        mAdapter.notifyDataSetChanged()

    }

    // 报告类型，决定 showSubjectDetail 打开的页面
    private var reportType: Int = 0
    private var examMinute: Int = 0
    /**
     * Any dialog that is already showing is dismissed first, so repeated taps never leave more
     * than one loading dialog on screen.
     */
    private fun showLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this)
        loadingDialog?.showDialog()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }

    private var loadingDialog: PracticeLoadingDialog? = null

    /**
     * Type 1 passes the stored exam minutes and type 2 passes 0. Any value other than 1, 2 or 3
     * opens nothing, yet finish() still closes this screen.
     */
    override fun showSubjectDetail(bean: SubjectListBean) {
        when (reportType) {
            1 -> {
                PracticeExamActivity.start(this, paperName, bean, examMinute, paperId)
            }
            2 -> {
                PracticeExamActivity.start(this, paperName, bean, 0, paperId)
            }
            3 -> {
                PracticeTestActivity.start(this, paperName, bean, paperId)
            }
        }
        finish()
    }

    /**
     * A null list means there is no analysis to show, so the user gets a toast instead of a new
     * screen.
     */
    override fun showSubjectList(bean: SubjectListBean?) {
        if (bean != null) {
            PracticeAnalysisActivity.launch(this, bean)
        } else {
            ToastUtils.show("暂无解析")
        }
    }

    companion object {
        /**
         * The extra key must match the one initData reads.
         */
        fun launch(context: Context?, sheet_id: String) {
            val intent = Intent(context, ExamReportActivity::class.java)
            intent.putExtra("SheetId", sheet_id)
            context?.startActivity(intent)
        }
    }

    /**
     * Left empty because start() and the button handlers set up their own loading UI.
     */
    override fun showLoading() {

    }

    /**
     * Closes the button dialog and restores the content view, covering both kinds of request.
     */
    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }

    override fun showError(msg: String, errorCode: Int) {
        // A network error shows only the no-network state; any other error shows the error state
        // and toasts the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    /**
     * Entry point for loading the report; its result is shown by showExamReport.
     */
    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestExamReport(sheetId)
    }

}
