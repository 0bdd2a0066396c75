/*
 * Shows an assessment report for one subject whose id arrives as the SubjectId extra. start() asks
 * the presenter for the report, and the presenter answers through showAssessReport, showLoading,
 * dismissLoading or showError. The report fills the statistics text views and two charts. The
 * correct-rate chart gets a fixed 0–100 y axis in initView, while the count chart's y axis is
 * rebuilt from the data on each report.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.content.Context
import android.content.Intent
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AssessReportBean
import com.welvozo.dnwx.practice.contract.AssessReportContract
import com.welvozo.dnwx.ui.practice.mvp.presenter.AssessReportPresenter
import kotlinx.android.synthetic.main.activity_assess_report.*
import java.math.BigDecimal

class AssessReportActivity : BaseActivity(), AssessReportContract.View2 {
    private var subjectId = ""
    private val presenter: AssessReportPresenter by lazy {
        AssessReportPresenter()
    }

    override fun showAssessReport(bean: AssessReportBean) {
        tv_accuracy.text = bean.statistics.right_rate
        tv_answer_num.text = bean.statistics.right_count
        tv_practice_time.text = bean.statistics.total_time
        tv_objective_num.text = bean.statistics.kg_count
        tv_day_sum.text = bean.statistics.total_day
        tv_rank_sum.text = bean.statistics.grade_no
        // Each value is multiplied by 100, so a fraction such as 0.85 plots as 85 on the 0–100
        // axis. Entries that share a sort key overwrite each other.
        var five_times_map = HashMap<String, Float>()
        for (fiveTimeItem in bean.five_times_list) {
            five_times_map[fiveTimeItem.sort] =
                fiveTimeItem.value.multiply(BigDecimal(100)).toFloat()
        }

        correct_chart.setValue(five_times_map)
        var five_days_map = HashMap<String, Float>()
        var xValue = arrayListOf<String>()
        var yValue = arrayListOf<Int>()
        // Names become x labels in list order. A repeated name adds two labels but keeps only its
        // last value in the map.
        for (fiveDaysListItem in bean.five_Day_list) {
            five_days_map[fiveDaysListItem.name] = fiveDaysListItem.value.toFloat()
            xValue!!.add(fiveDaysListItem.name)
            yValue!!.add(fiveDaysListItem.value.toInt())
        }
        // Largest daily count, truncated by toInt and starting from 0, so an empty list gives max
        // 0.
        var max = 0
        for (i in 0 until yValue!!.size) {
            if (yValue!![i] > max) {
                max = yValue!![i]
            }
        }
        // yValue is reused for the axis ticks: 0 and then five equal steps of max/5+1. For max 23
        // the step is 5 and the ticks are 0,5,10,15,20,25. The +1 keeps the top tick above max and
        // gives step 1 when max is 0.
        yValue!!.clear()
        yValue!!.add(0)

        var alertNum = 0
        for (j in 0..4) {
            alertNum += max / 5 + 1
            yValue!!.add(alertNum)
        }
        num_chart.setxValue(xValue!!)
        num_chart.setyValue(yValue!!)
        num_chart.setValue(five_days_map)
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 takes showNoNetwork() with no toast; every other code takes showError() and shows msg.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    override fun initEvent() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_assess_report
    }

    override fun initData() {
        presenter.attachView(this)
        // A missing extra leaves subjectId empty, and that empty id is still sent in start.
        subjectId = intent.getStringExtra("SubjectId") ?: ""
    }

    override fun initView() {
        // The loading and error methods act only through mLayoutStatusView?, so they do nothing
        // until it is assigned here.
        mLayoutStatusView = multiply
        var xValue = arrayListOf<String>("1", "2", "3", "4", "5")
        var yValue = arrayListOf<Int>(0, 20, 40, 60, 80, 100)
        correct_chart.setxValue(xValue)
        correct_chart.setyValue(yValue)
    }

    override fun start() {
        presenter.requestAssessReport(subjectId)
    }

    override fun initToolBar() {
        titleName.text = "评估报告"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.applyStatusBar(this)
        StatusBarHelper.applyToolbar(this, toolbar)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    companion object Launcher {
        /**
         * If context is null, the intent is built but nothing is started.
         */
        fun launch(context: Context?, subject_id: String) {
            val intent = Intent(context, AssessReportActivity::class.java)
            intent.putExtra("SubjectId", subject_id)
            context?.startActivity(intent)
        }
    }
}
