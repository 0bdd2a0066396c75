/*
 * Opens on a question's id and shows the error-report popup at once, and the popup's callback
 * turns the report into JSON for PracticeExamPresenter. When the presenter answers through
 * showMistakeInfo, the screen shows a success toast and closes. An error only shows a toast, so
 * the screen stays open and btn_error can reopen the popup for another try. The other View2
 * callbacks are left empty here.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter
import com.welvozo.dnwx.view.popwindow.PracticeErrorPopup
import kotlinx.android.synthetic.main.activity_practice_mistake.*

/**
 * 纠错: reports an error found in one question (the error types and a description), the same
 * report the analysis screen sends for a whole question.
 */
class PracticeMistakeActivity : BaseActivity(), PracticeMistakeContract.View2 {

    private val presenter by lazy { PracticeExamPresenter() }
    // Read once in initData from the ID extra that startActivity puts on the intent.
    private var examTopicId = ""
    private var errorPopup: PracticeErrorPopup? = null

    override fun layoutId(): Int = R.layout.activity_practice_mistake

    override fun initData() {
        presenter.attachView(this)
        examTopicId = intent.getStringExtra("ID") ?: ""
    }

    override fun initToolBar() {
        titleName.text = "纠错"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    override fun initView() {
        errorPopup = PracticeErrorPopup(this)
        // The popup hands back the chosen types and the text, and each entry is stored under a key
        // that becomes a field of the JSON body.
        errorPopup?.callback = { typeList, content ->
            val map = HashMap<String, Any?>()
            map["exam_topic_id"] = examTopicId
            map["type_list"] = typeList
            map["content"] = content
            presenter.requestMistakeUpdate(JsonUtils.toJson(map))
        }
    }

    override fun initEvent() {
        btn_error.setOnClickListener { showErrorPopup() }
    }

    override fun start() {
        // post waits until parentLayout has been attached and laid out, because a popup shown
        // against a view that has no window yet can fail.
        parentLayout.post { showErrorPopup() }
    }

    private fun showErrorPopup() {
        // The popup is skipped while the activity is finishing, so it is never shown over a
        // closing window.
        if (!isFinishing) errorPopup?.show(parentLayout, Gravity.BOTTOM, 0, 0)
    }

    override fun showMistakeInfo(info: String) {
        ToastUtils.showSuccess("提交成功")
        finish()
    }

    override fun showMistakeDeleted(msg: String) {}

    override fun showMistakeStatus(status: String) {}

    override fun collectSuccess(msg: String) {}

    override fun showMistakeResult(result: String) {}

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showToast(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    // Dismissing the popup releases its window with the activity, and detachView pairs with the
    // attachView done in initData.
    override fun onDestroy() {
        super.onDestroy()
        errorPopup?.dismiss()
        presenter.detachView()
    }

    companion object {
        /**
         * When context is null, nothing is started.
         */
        fun startActivity(context: Context?, examTopicId: String) {
            context?.startActivity(Intent(context, PracticeMistakeActivity::class.java).putExtra("ID", examTopicId))
        }
    }
}
