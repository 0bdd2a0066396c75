/*
 * Loads a node's notes 20 at a time and deletes notes, reporting results to NoteContract.View2.
 * pageNum is state shared between calls. It advances only after a successful load, so calling
 * loadNotes with a null page fetches the next page. Code 0 is success. Other codes and errors go
 * to showError once loading is hidden.
 */
package com.easefun.polyv.cloudclassdemo.watch.note.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandler
import com.welletec.baselibs.utils.JsonUtils as RequestBodyUtils
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.contract.NoteContract
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.model.PolyvNoteModel

import io.reactivex.functions.Consumer

class PolyvNotePresenter : BasePresenter<NoteContract.View2>(), NoteContract.Presenter {

  private val model by lazy { PolyvNoteModel() }
  private var pageNum = 1
  /**
   * nodeId 子课ID
   * */
  override fun loadNotes(node_id: String, page: Int?) {
    checkViewAttached()
    // For example, loadNotes(id, 1) sets page 1, and after success pageNum becomes 2, so
    // loadNotes(id, null) requests page 2. A failed load leaves pageNum unchanged, so passing null
    // retries the same page.
    pageNum = page ?: pageNum

    val params = HashMap<String, Any>().apply {
      put("node_id", node_id)
      put("page", pageNum)
      put("limit", 20)
    }

    view?.showLoading()

    addSubscribe(
      model.loadNotes(RequestBodyUtils.toRequestBody(params)).subscribe(
        Consumer {
          view?.run {
            hideLoading()
            if (it.code != 0) {
              showError(it.msg, it.code)
            } else {
              // Page 1 replaces the list or shows the empty state. Later pages are appended even
              // when they are empty.
              if (pageNum == 1) {
                if (it.data.isNotEmpty()) {
                  showNotes(it.data)
                } else {
                  showEmpty()
                }
              } else {
                appendNotes(it.data)
              }
              // A page with fewer than the 20 requested items, such as 7, is the last one. Exactly
              // 20 does not signal the end, so one more request may return nothing.
              if (it.data.size < 20) {
                showNoMore()
              }
              pageNum++
            }
          }
        },
        Consumer {
          view?.run {
            hideLoading()
            showError(ExceptionHandler.getErrorMessage(it), ExceptionHandler.getErrorCode())
          }
        }
      )
    )
  }

  override fun deleteNotes(node_id: ArrayList<String>) {
    val params = HashMap<String, Any>().apply {
      // The whole list of ids is sent as one array under the note_ids key.
      put("note_ids", node_id)
    }
    checkViewAttached()
    view?.showLoading()
    addSubscribe(
      model.deleteNotes(RequestBodyUtils.toRequestBody(params)).subscribe(
        Consumer {
          view?.run {
            hideLoading()
            if (it.code != 0) {
              showError(it.msg, it.code)
            } else {
              showDeleteSuccess(it.msg)
            }
          }
        },
        Consumer {
          view?.run {
            hideLoading()
            showError(ExceptionHandler.getErrorMessage(it), ExceptionHandler.getErrorCode())
          }
        }
      )
    )
  }
}
