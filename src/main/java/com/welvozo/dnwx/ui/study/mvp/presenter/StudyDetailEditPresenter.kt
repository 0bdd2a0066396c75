/*
 * Posts a question or a note for a course node and reports the outcome to the attached NoteView.
 * Each method puts node_id and the user's text into a map, JSON-encodes it and sends it through
 * the repository. On success the server's message goes to the view, while a non-zero code or a
 * thrown error goes to showError. Loading is shown before the call and dismissed in both
 * callbacks, and each subscription is handed to addSubscription.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.api.CourseStudyRepository
import com.welvozo.dnwx.ui.study.contract.NoteContract

/**
 * @desc： 笔记、提问 增加
 */
class StudyDetailEditPresenter : NoteContract.NotePresenter,
    BasePresenter<NoteContract.NoteView>() {
    /**
     * The repository is created on first use and then shared by both methods.
     */
    private val model by lazy {
        CourseStudyRepository()
    }

    override fun requestAddQuiz(node_id: String, qa_content: String) {
        // Values are non-null here, unlike the nullable map in PlayBackQuizPresenter.
        val map: MutableMap<String, Any> = HashMap()
        map["node_id"] = node_id
        map["qa_content"] = qa_content
        // The attachment check comes after the map is built but before any call on the view.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addQuiz(JsonUtils.JsonEncoder.encode(map)).subscribe({ bean: BaseBean<Any> ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) {
                    mRootView?.showError(bean.msg, bean.code)
                } else {
                    // A posted question reports success through showNoteMessage, not through a
                    // quiz-specific callback.
                    mRootView?.showNoteMessage(bean.msg)
                }
            }
        }, { e: Throwable ->
            mRootView?.run {
                dismissLoading()
                mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestAddQuiz, but the text is sent under note_content, and success goes to
     * addNoteSuccess.
     */
    override fun requestAddNote(node_id: String, note_content: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["node_id"] = node_id
        map["note_content"] = note_content
        checkViewAttached()
        mRootView?.showLoading()
        // Notes go through installStudyNote instead of addQuiz.
        val disposable = model.installStudyNote(JsonUtils.JsonEncoder.encode(map)).subscribe({ bean: BaseBean<Any> ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) {
                    mRootView?.showError(bean.msg, bean.code)
                } else {
                    mRootView?.addNoteSuccess(bean.msg)
                }
            }
        }, { e: Throwable ->
            mRootView?.run {
                dismissLoading()
                mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }
}
