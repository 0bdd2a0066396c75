/*
 * Drives the edit screen: each request builds a small map, encodes it as a JSON body through
 * JsonUtils, shows loading and subscribes to BaseEditModel. On reply it hides loading, then routes
 * code 0 to the matching success callback and any other code, or a thrown error, to showError.
 */
package com.easefun.polyv.livecloudclass.modules.note.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.livecloudclass.modules.note.mvp.contract.BaseEditContract
import com.easefun.polyv.livecloudclass.modules.note.mvp.model.BaseEditModel
import io.reactivex.functions.Consumer

class BaseEditPresenter : BasePresenter<BaseEditContract.View>(), BaseEditContract.Presenter {

    /**
     * Created on first use by either request method.
     */
    private val model: BaseEditModel by lazy { BaseEditModel() }

    override fun requestAddNote(node_id: String, note_content: String) {
        val map = HashMap<String, Any>()
        map["node_id"] = node_id
        map["note_content"] = note_content
        // The view is checked before loading starts, and each callback goes through
        // mRootView?.run, so a reply that arrives while the view is null does nothing.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addNote(JsonUtils.encode(map))
            .subscribe(
                Consumer<BaseBean<Any>> {
                    mRootView?.run {
                        dismissLoading()
                        // Any non-zero code is shown as an error with the server's own message and
                        // code rather than as success.
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            addNoteSuccess(it.msg)
                        }
                    }
                },
                Consumer<Throwable> {
                    mRootView?.run {
                        dismissLoading()
                        // A thrown error carries no BaseBean, so both the message and the code
                        // come from ApiExceptionHandler.
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                }
            )
        addSubscription(disposable)
    }

    /**
     * Follows the same flow as requestAddNote, but sends qa_content and reports through
     * addQuizSuccess.
     */
    override fun requestAddQuiz(node_id: String, qa_content: String) {
        val map = HashMap<String, Any>()
        map["node_id"] = node_id
        map["qa_content"] = qa_content
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addQuiz(JsonUtils.encode(map))
            .subscribe(
                Consumer<BaseBean<Any>> {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            addQuizSuccess(it.msg)
                        }
                    }
                },
                Consumer<Throwable> {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                }
            )
        addSubscription(disposable)
    }

}
