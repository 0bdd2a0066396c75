/*
 * Shows the exam plan screen: a toolbar titled 考试计划 whose navigation button closes the page, above
 * a vertical RecyclerView backed by ExamPlanAdapter. start, initData and initEvent are empty, so
 * this class itself puts no data into the adapter.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.adapter.ExamPlanAdapter

class ExamPlanActivity : BaseActivity() {

    private val mAdapter by lazy {
        // Created lazily on its first access, which is in initView.
        ExamPlanAdapter(this)
    }

    override fun start() {

    }

    // 跳转
    companion object Launcher {
        /**
         * A null context is ignored and nothing is started.
         */
        fun launch(context: Context?) {
            context?.apply {
                startActivity(Intent(this, ExamPlanActivity::class.java))
            }
        }
    }


    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "考试计划"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // 状态栏初始化
        StatusBarHelper.initStatusBar(this)
        StatusBarHelper.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initView() {
        // A default LinearLayoutManager lays the plan items out as one vertical list.
        findViewById<RecyclerView>(R.id.rl_exam_plan).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_exam_plan).adapter = mAdapter

    }

    override fun initData() {

    }

    override fun initEvent() {

    }

    override fun layoutId(): Int = R.layout.activity_exam_plan
}
