/*
 * Shows one study note handed over in the launching Intent and lets the user edit and save its
 * text. start stores the note as a serializable extra under "data", and initData attaches the
 * presenter and reads the note back. initView fills the heading and the editable field from that
 * note. The toolbar's right button sends the note id and the edited text to the presenter, and on
 * success changeNoteSuccess shows a toast and closes the screen. onDestroy detaches the presenter
 * again.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.contract.NoteEditContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.NoteDetailPresenter
import kotlinx.android.synthetic.main.activity_study_note_detail.*

class NoteDetailActivity : BaseActivity(), NoteEditContract.View2 {
    companion object {
        fun start(context: Context?, data: MyNoteBean) {
            val intent = Intent(context, NoteDetailActivity::class.java)
            intent.putExtra("data", data)
            context?.startActivity(intent)
        }
    }

    private var note: MyNoteBean? = null
    private val presenter: NoteDetailPresenter by lazy { NoteDetailPresenter() }
    override fun changeNoteSuccess(msg: String) {
        ToastUtils.showSuccess()
        finish()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showLoading() {

    }

    override fun initData() {
        presenter.attachView(this)
        // Reads back the object that start stored under the same "data" key; initView depends on
        // this field, and a null note would print "null" in the heading.
        note = intent.getSerializableExtra("data") as MyNoteBean
    }

    override fun start() {
    }

    override fun initEvent() {
        titleRight.setOnClickListener {
            // isNullOrEmpty rejects only an empty field, so text made only of spaces still gets
            // saved.
            if (tv_content.text.isNullOrEmpty()) {
                ToastUtils.show("\u5185\u5bb9\u4e0d\u90a3\u4e3a\u7a7a\u54e6")
            } else {
                // showLoading is empty, so the dialog is shown here directly; dismissLoading is
                // what closes it.
                showLoadingDialog()
                // A note without an id is sent with an empty string instead of null.
                presenter.requestChangeNote(note?.note_id ?: "", tv_content.text.toString())
            }
        }
    }

    override fun initToolBar() {
        titleName.text = "\u7b14\u8bb0"
        titleRight.text = "\u4fdd\u5b58"
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener {
            // Hides the keyboard before leaving so it does not stay open over the previous screen.
            closeKeyBord(tv_content, this)
            finish()
        }
        StatusBarHelper.immersive(this)
        StatusBarHelper.setStatusBarPadding(this, toolbar)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Heading is course name and node name joined by a full-width colon.
        course_name.text = "${note?.course_name}" + "\uff1a" + "${note?.node_name}"
        tv_content.setText(note?.note_content)
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
        closeKeyBord(tv_content, this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_study_note_detail
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }
}
