/*
 * Screen for typing a question or a note. Starter.start stores its mode and target ids in
 * companion fields before launching it. initTitleBar reads the mode to label the title and button,
 * and the button listener reads it to choose a presenter call. The presenter is attached in
 * initPresenter and detached in onDestroy, and each success callback shows a toast and closes the
 * screen.
 */
package com.easefun.polyv.cloudclassdemo.watch.note

import android.content.Context
import android.content.Intent
import com.welletec.baselibs.CommonUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.JsonUtils as ParamsUtil
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarUtil
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.contract.EditContract
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.presenter.BaseEditPresenter
import kotlinx.android.synthetic.main.activity_base_edit.*

class BaseEditActivity : BaseActivity(), EditContract.View2 {


    private val presenter: BaseEditPresenter by lazy { BaseEditPresenter() }

    override fun initPresenter() {
        presenter.attachView(this)
    }

    override fun showLoading() {
        showProgressDialog()
    }


    override fun dismissLoading() {
        dismissProgressDialog()
    }

    override fun showError(msg: String, code: Int) {
        CommonUtils.showToast(this, msg)
    }


    override fun onSubmitSuccess(meg: String) {
        CommonUtils.showToast(this, "操作成功")
        finish()
    }


    override fun onSaveSuccess(msg: String) {
        CommonUtils.showToast(this, "操作成功")
        finish()
    }


    override fun onUpdateSuccess(msg: String) {
        CommonUtils.showToast(this, "操作成功")
        finish()
    }


    override fun layoutId(): Int {
        return R.layout.activity_base_edit
    }

    override fun start() {

    }

    override fun initView() {
    }

    override fun initListener() {

        btn_define.setOnClickListener {

            // Only an empty field is rejected; text made only of spaces counts as content.
            val length = edit_content.text.toString().length

            if (length > 0) {

                // A type matching neither constant makes the button do nothing.
                when (currentType) {
                    TYPE_A //问答
                    -> {
                        presenter.askQuestion(currentNoteId, edit_content.text.toString())
                    }

                    TYPE_B //笔记
                    -> {
                        // A non-empty topic id selects editing the existing note; the default
                        // empty id from start() selects adding.
                        if (currentTopicId.isNotEmpty()) { //编辑笔记
                            presenter.editNote(currentNoteId, edit_content.text.toString())
                        } else { //添加笔记
                            // Adding sends node_id and content as a request body built from this
                            // map.
                            val params = HashMap<String, Any>()
                            params["node_id"] = currentNoteId
                            params["content"] = edit_content.text.toString()
                            presenter.addNote(ParamsUtil.toRequestBody(params))
                        }

                    }
                }

            } else {
                CommonUtils.showToast(this, "请输入内容")
            }
        }
    }


    override fun initTitleBar() {


        // Any other type leaves the layout's default title and button text.
        when (currentType) {
            TYPE_A //问答
            -> {
                titleName.text = "提问"
                btn_define.text = "完成"
            }

            TYPE_B //笔记
            -> {
                titleName.text = "笔记"
                btn_define.text = "保存"
            }
        }


        toolbar.setNavigationOnClickListener {
            closeKeyBoard(edit_content, this)
            finish()
        }


        // The toolbar gets top padding after the status bar is made immersive, so it sits below
        // the status bar.
        StatusBarUtil.immersive(this)
        StatusBarUtil.setPaddingTop(this, toolbar)
    }


    companion object Starter {

        /**
         * Companion fields are shared by every instance, so each start() call overwrites them for
         * the next screen opened.
         */
        private var currentType: String = ""
        private var currentNoteId: String = ""
        private var currentTopicId: String = ""

        /**
         * With a null context the fields are still updated but nothing is launched. Example:
         * start(ctx, TYPE_B, "12") leaves topic id empty, so saving adds a note for node 12.
         */
        fun start(context: Context?, type: String, noteId: String, topic_id: String = "") {
            currentType = type
            currentNoteId = noteId
            currentTopicId = topic_id
            context?.startActivity(Intent(context, BaseEditActivity::class.java))
        }

        const val TYPE_A = "提问"
        const val TYPE_B = "笔记"

    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

}
