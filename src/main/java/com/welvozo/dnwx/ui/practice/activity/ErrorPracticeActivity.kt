/*
 * Lets the user start a wrong-answer practice for one subject. Six buttons each request a question
 * list with a selection kind (0 sequential, 1 random, 2 high-frequency, as their titles read) and
 * a third argument of 1 or 2. Each press also records a title and a mode. When the presenter
 * returns the list, showSubjectList uses the recorded mode to open either PracticeExamActivity or
 * PracticeTestActivity. showSubjectStatus puts the received count into the tip text.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.practice.contract.PracticeSubjectContract
import com.welvozo.dnwx.ui.practice.mvp.presenter.ErrorPracticePresenter
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import kotlinx.android.synthetic.main.activity_error_practice.*

class ErrorPracticeActivity : BaseActivity(), PracticeSubjectContract.View2 {
    // Set by the last pressed button. When the list arrives, 0 opens PracticeExamActivity and any
    // other value opens PracticeTestActivity.
    private var mode = 0
    // At most one dialog is held. showDialog dismisses any existing dialog before creating a new
    // one, so repeated showLoading calls do not stack dialogs.
    private var loadingDialog: PracticeLoadingDialog? = null
    private var subjectId = ""
    private val presenter: ErrorPracticePresenter by lazy {
        ErrorPracticePresenter()
    }
    // Title passed to the launched practice screen. Like mode, it holds the value from the most
    // recent press.
    private var practiceName = ""

    private fun dismissDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }

    private fun showDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this)
        loadingDialog?.showDialog()
    }

    override fun dismissLoading() {
        dismissDialog()
    }

    override fun showLoading() {
        showDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }

    // Each listener sends the request before it sets practiceName and mode. showSubjectList sees
    // the new values only if the result is delivered after the listener returns.
    override fun initEvent() {
        btn_order_exam.setOnClickListener {
            presenter.requestSubjectList(0, subjectId, 1)
            practiceName = "顺序练习"
            mode = 0
        }

        btn_order_test.setOnClickListener {
            presenter.requestSubjectList(0, subjectId, 2)
            practiceName = "顺序练习"
            mode = 1
        }
        btn_random_exam.setOnClickListener {
            presenter.requestSubjectList(1, subjectId, 1)
            practiceName = "随机练习"
            mode = 0
        }
        btn_random_test.setOnClickListener {
            presenter.requestSubjectList(1, subjectId, 2)
            practiceName = "随机练习"
            mode = 1
        }
        btn_high_exam.setOnClickListener {
            presenter.requestSubjectList(2, subjectId, 1)
            practiceName = "高频错题练习"
            mode = 0
        }
        btn_high_test.setOnClickListener {
            presenter.requestSubjectList(2, subjectId, 2)
            practiceName = "高频错题练习"
            mode = 1
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_error_practice
    }

    override fun initData() {
        presenter.attachView(this)
        subjectId = intent.getStringExtra("SubjectId") ?: ""
    }

    override fun initView() {
    }

    override fun start() {
        presenter.loadSubjects()
    }

    override fun initToolBar() {
        titleName.text = "错题练习"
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

    @SuppressLint("SetTextI18n")
    override fun showSubjectStatus(status: String) {
        // For status "30" the tip reads 每次最多抽取30道题目!
        tv_tip.text = "每次最多抽取" + status + "道题目!"
    }

    override fun showSubjectList(bean: SubjectListBean) {
        // An empty list shows a toast instead of opening a screen. Otherwise the first item's
        // paper_id is passed for the whole list.
        if (bean.list.isNotEmpty()) {
            if (mode == 0) {
                PracticeExamActivity.Launcher.start(
                    this,
                    practiceName,
                    bean,
                    0,
                    bean.list[0].paper_id
                )
            } else {
                PracticeTestActivity.start(
                    this,
                    practiceName,
                    bean,
                    bean.list[0].paper_id
                )
            }
        } else {
            ToastUtils.show("暂无试题")
        }
    }

    companion object Launcher {
        fun launch(context: Context?, subject_id: String) {
            val intent = Intent(context, ErrorPracticeActivity::class.java)
            intent.putExtra("SubjectId", subject_id)
            context?.startActivity(intent)
        }
    }
}
