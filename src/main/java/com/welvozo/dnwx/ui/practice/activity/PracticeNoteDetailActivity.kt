/*
 * Shows an editable practice note and saves it through the presenter. The note ID and starting
 * text come in as Intent extras from the companion launcher. initData reads them and attaches the
 * presenter, initView fills the text field, and the toolbar's right button sends the field's text
 * as JSON. When the save succeeds, the activity toasts, posts the ID and text on RxBus, then
 * finishes. Errors are shown only as a toast.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.content.Context
import android.content.Intent
import android.view.View

import com.welletec.baselibs.utils.ToastUtils as ToastExt
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.practice.contract.PracticeSettingContract
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeNoteDetailPresenter
import kotlinx.android.synthetic.main.activity_practice_note_detail.*

/**
 *
 *  笔记编辑页面
 */
class PracticeNoteDetailActivity : BaseActivity(), PracticeSettingContract.View2 {

    override fun layoutId(): Int = R.layout.activity_practice_note_detail

    private var noteId: String = ""
    private var initialContent: String = ""

    private val presenter: PracticeNoteDetailPresenter by lazy { PracticeNoteDetailPresenter() }

    override fun initData() {
        // Missing extras fall back to empty strings rather than null, so the later map puts never
        // see null.
        noteId = intent.getStringExtra("ID") ?: ""
        initialContent = intent.getStringExtra("CONTENT") ?: ""
        presenter.attachView(this)
    }

    override fun initEvent() {
        titleRight.setOnClickListener {
            // showLoading is left empty, so this dialog is the one that dismissLoading later
            // closes.
            showLoadingDialog()
            val param = HashMap<String, Any>().apply {
                put("exam_topic_id", noteId)
                put("content", tv_content.text.toString())
            }
            // The body is one JSON object with keys "exam_topic_id" and "content", taken from the
            // field at click time.
            presenter.saveSetting(JsonUtils.encode(param))
        }
    }

    override fun start() {
    }

    override fun initToolBar() {
        titleName.text = "笔记"
        titleRight.text = "保存"
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    override fun initView() {
        tv_content.setText(initialContent)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        closeKeyBord(tv_content, this)
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showSettingResult(msg: String) {
        ToastExt.show(this, "操作成功")
        // Subscribers get a HashMap with keys "id" and "content", the text read again from the
        // field after success.
        RxBus.get().post(HashMap<String, String>().apply {
            put("id", noteId)
            put("content", tv_content.text.toString())
        })
        finish()
    }

    companion object {
        /**
         * With a null context the Intent is built but nothing is started.
         */
        fun startActivity(context: Context?, id: String, content: String) {
            Intent(context, PracticeNoteDetailActivity::class.java).apply {
                putExtra("ID", id)
                putExtra("CONTENT", content)
                context?.startActivity(this)
            }
        }
    }
}
