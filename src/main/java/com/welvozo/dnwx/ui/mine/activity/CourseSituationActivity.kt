/*
 * Shows the course pass status screen, whose only action is a button that opens ExamPlanActivity.
 * The toolbar title is set in code, and the navigation icon closes the screen. The companion start
 * opens this screen from a Context.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R

/**
 *    课程通过情况
 */
class CourseSituationActivity : BaseActivity() {

    override fun initEvent() {
        // Passes this activity as the context for ExamPlanActivity.launch, so the exam plan opens
        // on top of this screen.
        findViewById<AppCompatButton>(R.id.btn_see_plan).setOnClickListener {
            ExamPlanActivity.launch(this)
        }
    }

    override fun layoutId(): Int = R.layout.activity_course_situation

    override fun initToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val titleName = findViewById<TextView>(R.id.titleName)
        titleName.text ="课程通过情况"
        // Finishing returns to whichever screen started this one.
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.immersive(this)
        StatusBarHelper.setPaddingTop(this, toolbar)
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun start() {
    }

    companion object{
        fun start(context: Context?) {
            // With a null context nothing happens.
            context?.apply {
                val intent = Intent(this,CourseSituationActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
