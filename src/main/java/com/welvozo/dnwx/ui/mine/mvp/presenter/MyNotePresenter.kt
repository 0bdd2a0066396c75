/*
 * Handles the note list screen through MyNoteModel: it loads pages of notes, deletes selected
 * notes and fetches course detail for a node. Each call checks the view, shows loading and
 * registers the Rx subscription with addSubscription. On completion it dismisses loading, then
 * shows either the data, a server error for a nonzero code, or an error mapped by
 * ApiExceptionHandler. Note paging keeps pageIndex between calls, so a null page number continues
 * after the last successful page.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.NoteListContract
import com.welvozo.dnwx.ui.mine.mvp.model.MyNoteModel

class MyNotePresenter : BasePresenter<NoteListContract.View2>(),NoteListContract.Presenter {

    private val model : MyNoteModel by lazy {
        MyNoteModel()
    }

    /**
     * Next page to request. It starts at 1 and moves forward only on a successful response.
     */
    private var pageIndex = 1

    override fun requestNotePage(pageNo: Int?) {
        checkViewAttached()
        pageIndex = pageNo ?: pageIndex
        // The page and limit travel in a JSON body rather than as separate arguments. The limit of
        // 20 has to match the size check below.
        val params = hashMapOf<String, Any>("page" to pageIndex,"limit" to 20)
        mRootView?.showLoading()
        addSubscription(model.fetchNoteList(JsonUtils.encode(params))
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                        // Here bean.data is the list itself. Page 1 with no notes shows the empty
                        // state, page 1 with notes replaces the list, and page 2 onward appends.
                        if (pageIndex==1){
                            if (bean.data.isNotEmpty()){
                                it.getNoteList(bean.data)
                            }else{
                                it.freshEmpty()
                            }
                        }else{
                            it.setLoadMore(bean.data)
                        }
                        // Fewer than 20 notes marks the last page, so 5 notes stops load-more, and
                        // pageIndex still increments.
                        if (bean.data.size<20){
                            it.setLoadComplete()
                        }
                        pageIndex++
                    }
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    val exceptionHandler = ApiExceptionHandler
                    it.showError(exceptionHandler.handle(throwable),exceptionHandler.errorCode())
                }
            }))
    }

    override fun requestDeleteNote(note_ids: ArrayList<String>) {
        // The ids are sent as a JSON body under note_ids. Nothing here reloads the list, so any
        // refresh after a delete is up to the view in deleteNoteSuccess.
        val params = hashMapOf<String, Any>("note_ids" to note_ids)
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.deleteNote(JsonUtils.encode(params))
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                        it.deleteNoteSuccess(bean.msg)
                    }
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    val exceptionHandler = ApiExceptionHandler
                    it.showError(exceptionHandler.handle(throwable),exceptionHandler.errorCode())
                }
            }))
    }

    /**
     * Fetches the course detail for the node and passes both the data and the response timestamp
     * to the view.
     */
    override fun requestNoteList(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchCourseDetail(node_id)
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                        it.showCourseDetail(bean.data,bean.timestamp)
                    }
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    val exceptionHandler = ApiExceptionHandler
                    it.showError(exceptionHandler.handle(throwable),exceptionHandler.errorCode())
                }
            }))
    }
}
