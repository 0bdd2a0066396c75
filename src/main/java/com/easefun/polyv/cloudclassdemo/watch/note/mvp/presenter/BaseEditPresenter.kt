/*
 * Sends note edits and a generic submission to the server through BaseEditModel and reports the
 * results to the attached EditContract.View2. Every public method runs the same sequence: check
 * that the view is attached, show loading, subscribe to the model call, then hide loading in
 * whichever consumer fires. A response with code 0 counts as success and goes to that method's own
 * success callback. Any other code, or a thrown error, goes to showError.
 */
package com.easefun.polyv.cloudclassdemo.watch.note.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandler
import com.welletec.baselibs.utils.JsonUtils as RequestBodyUtils
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.contract.EditContract
import com.easefun.polyv.cloudclassdemo.watch.note.mvp.model.BaseEditModel

import io.reactivex.functions.Consumer

import okhttp3.RequestBody

class BaseEditPresenter : BasePresenter<EditContract.View2>(), EditContract.Presenter {


  /**
   * The model is created on the first request, so a presenter that never sends anything never
   * builds one.
   */
  private val model by lazy { BaseEditModel() }


  override fun updateNote(node_id: String, note_content: String) {
    // The map becomes the JSON body via toRequestBody. updateQaNote sends the same node_id key but
    // uses qa_content in place of note_content.
    val params = HashMap<String, Any>().apply {
      put("node_id", node_id)
      put("note_content", note_content)
    }
    checkViewAttached()
    view?.showLoading()

    addSubscribe(
      model.updateNote(RequestBodyUtils.toRequestBody(params)).subscribe(
        Consumer {
          // view?.run skips the whole UI update if the view is gone when the response arrives.
          view?.run {
            hideLoading()
            if (it.code != 0) {
              showError(it.msg, it.code)
            } else {
              showUpdateSuccess(it.msg)
            }
          }
        },
        Consumer {
          view?.run {
            hideLoading()
            // The throwable is turned into a message for the user, and the code comes from the
            // handler rather than from the throwable.
            showError(ExceptionHandler.getErrorMessage(it), ExceptionHandler.getErrorCode())
          }
        }
      )
    )
  }

  override fun updateQaNote(node_id: String, qa_content: String) {
    val params = HashMap<String, Any>().apply {
      put("node_id", node_id)
      put("qa_content", qa_content)
    }
    checkViewAttached()
    view?.showLoading()

    addSubscribe(
      model.updateQaNote(RequestBodyUtils.toRequestBody(params)).subscribe(
        Consumer {
          view?.run {
            hideLoading()
            if (it.code != 0) {
              showError(it.msg, it.code)
            } else {
              showQaUpdateSuccess(it.msg)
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

  /**
   * The body arrives already built, so unlike the two update methods this one adds no fields of
   * its own.
   */
  override fun submitRequest(requestBody: RequestBody) {

    checkViewAttached()
    view?.showLoading()
    addSubscribe(
      model.submitRequest(requestBody).subscribe(
        Consumer {
          view?.run {
            hideLoading()
            if (it.code != 0) {
              showError(it.msg, it.code)
            } else {
              showSubmitSuccess(it.msg)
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
