/*
 * Edit page shared by comments, notes and questions: start stores the chosen type in the
 * companion's currentType before launching, and initToolbar reads it to pick the title and action
 * button label. The presenter is attached in initPresenter and detached in onDestroy, and this
 * activity serves as its NoteView.
 */
package com.welvozo.dnwx.ui.study.activity

import android.content.Context
import android.content.Intent
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarUtil
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.study.contract.NoteContract
import com.welvozo.dnwx.ui.study.mvp.presenter.StudyDetailEditPresenter
import kotlinx.android.synthetic.main.activity_study_detail_edit.*

/**
 * @description: 评论、笔记、提问编辑页
 */
class StudyDetailEditActivity : BaseActivity(), NoteContract.NoteView {

    private val presenter by lazy { StudyDetailEditPresenter() }

    companion object {
        /**
         * Kept in the companion rather than the intent, so it is shared by all instances and keeps
         * the last value passed to start; the empty default matches no branch in initToolbar.
         */
        var currentType:String=""

        fun start(context: Context?,type:String) {
            // Assigned before startActivity because initToolbar reads it while the new activity
            // sets up its views.
            currentType=type
            context?.startActivity(Intent(context, StudyDetailEditActivity::class.java))
        }

        /**
         * These strings also serve as the toolbar titles, so changing one changes what the user
         * sees.
         */
        const val TYPE_COMMENT = "评论"
        const val TYPE_NOTE = "笔记"
        const val TYPE_QUESTION = "提问"

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initPresenter.
        presenter.detachView()

    }

    override fun layoutId(): Int = R.layout.activity_study_detail_edit

    override fun initData() {
    }

    override fun initPresenter() {
        presenter.attachView(this)
    }

    override fun initToolbar() {
        // Example: start(ctx, TYPE_NOTE) sets the title 笔记 and the button text 保存; any other value
        // falls through and leaves both views as the layout defines them.
        when(currentType){
            TYPE_COMMENT ->{
                titleName.text=TYPE_COMMENT
                btn_define.text="发表"
            }
            TYPE_NOTE->{
                titleName.text=TYPE_NOTE
                btn_define.text="保存"
            }
            TYPE_QUESTION->{
                titleName.text=TYPE_QUESTION
                btn_define.text="完成"
            }
        }

        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarUtil.setStatusBarColor(this)
        StatusBarUtil.setPaddingTop(this, toolbar)
    }

    override fun initView() {

    }

    override fun dismissLoading() {

    }

    override fun deleteNoteSuccess(msg: String) {

    }

    override fun addNoteSuccess(msg: String) {

    }

    override fun showLoading() {

    }

    override fun showNoteMessage(msg: String) {

    }

    override fun showError(msg: String, index: Int) {

    }

    override fun initListener() {

    }
}
