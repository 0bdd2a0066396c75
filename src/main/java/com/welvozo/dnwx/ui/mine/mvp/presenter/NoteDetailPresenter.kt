/*
 * Sends an edit of one note's content to the server and reports the outcome to the attached note
 * view. requestChangeNote puts the id and new text into a map and passes the JsonUtils.encode
 * result to NoteDetailModel.changeNote. It shows loading until a response or error arrives. A
 * response with code 0 leads to changeNoteSuccess; any other code, or a thrown error, leads to
 * showError.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.NoteEditContract
import com.welvozo.dnwx.ui.mine.mvp.model.NoteDetailModel
import java.util.HashMap

/**
 * 笔记详情 Presenter
 */
class NoteDetailPresenter : BasePresenter<NoteEditContract.View2>(), NoteEditContract.Presenter {

    /**
     * Created on the first request, not when the presenter is constructed.
     */
    private val model by lazy { NoteDetailModel() }

    override fun requestChangeNote(note_id: String, note_content: String) {
        val ajaxMap = HashMap<String, Any>()
        ajaxMap["note_id"] = note_id
        ajaxMap["note_content"] = note_content
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.changeNote(JsonUtils.encode(ajaxMap))
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.changeNoteSuccess(t.msg)
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }
}
