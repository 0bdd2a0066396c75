/*
 * Screen titled as the practice report that shows ExamReportAnswer rows in a vertical RecyclerView
 * through PracticeReportAdapter, which is built over the answers list this activity owns and
 * attached in initView.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarUtil
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ExamReportAnswer
import com.welvozo.dnwx.ui.practice.adapter.PracticeReportAdapter
import kotlinx.android.synthetic.main.activity_practice_report.*

/**
 * @description: 练习报告
 */
class PracticeReportActivity : BaseActivity() {

    // Lazy so that answers, declared below, already holds its list when initView first reads
    // mAdapter; an eager initializer here would run before answers is assigned and hand the
    // adapter null.
    private val mAdapter by lazy { PracticeReportAdapter(this, answers) }
    private val answers = ArrayList<ExamReportAnswer>()

    companion object {
        // A null context makes this a no-op, and the intent carries no extras.
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PracticeReportActivity::class.java))
        }
    }

    override fun layoutId(): Int = R.layout.activity_practice_report

    override fun initData() {


    }

    override fun initToolbar() {
        titleName.text="练习报告"

        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarUtil.setStatusBarColor(this)
        StatusBarUtil.setPaddingTop(this, toolbar)
    }

    override fun initView() {
        report_rl.layoutManager = LinearLayoutManager(this)
        report_rl.adapter=mAdapter
    }

    override fun initPresenter() {

    }

    override fun initListener() {

    }
}
