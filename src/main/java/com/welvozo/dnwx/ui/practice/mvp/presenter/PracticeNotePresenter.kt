/*
 * Presents practice notes by turning repository calls into view updates. Each request shows the
 * loading state, subscribes to a repository stream and dismisses loading on either outcome. A
 * response with code 0 goes to a success method, while any other code or a thrown error goes to
 * showError. requestNotes loads the note subjects for a topic, requestNoteList pages through one
 * subject's notes using the pageIndex field kept between calls, and saveNote submits a request
 * body. Every subscription is passed to addSubscription, and view callbacks are skipped while
 * mRootView is null.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeNoteListContract
import com.welvozo.dnwx.repository.PracticeNoteRepository
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

class PracticeNotePresenter : BasePresenter<PracticeNoteListContract.View2>(),
    PracticeNoteListContract.Presenter {

    /**
     * Created lazily, so the repository is built the first time a request needs it.
     */
    private val model by lazy { PracticeNoteRepository() }

    /**
     * Next page to fetch. It starts at 1, is replaced by a non-null page argument and advances
     * only after a code-0 response, so the next call with null asks for a failed page again.
     */
    private var pageIndex = 1

    override fun requestNotes(exam_topic_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadNoteSubjects(exam_topic_id).subscribe(Consumer {
            mRootView?.run {
                dismissLoading()
                if (it.code == 0) {
                    showNoteSubjects(it.data)
                } else {
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            mRootView?.run {
                dismissLoading()
                // Failures raised by the stream get their message and code from
                // ApiExceptionHandler; handle runs before errorCode is read because Kotlin
                // evaluates arguments left to right.
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    override fun requestNoteList(integer: Int?, subject_id: String) {
        checkViewAttached()
        // A null page keeps the current pageIndex, which lets a load-more call continue; passing 1
        // restarts from the first page.
        integer?.let {
            pageIndex = it
        }
        mRootView?.showLoading()
        val disposable = model.loadPracticeNote(pageIndex, 20, subject_id).subscribe(Consumer {
            mRootView?.run {
                dismissLoading()
                if (it.code == 0) {
                    // Only the first page replaces the list or shows the empty state; later pages
                    // go to setLoadMore, even when they are empty.
                    if (pageIndex == 1) {
                        if (it.data.list.isNotEmpty()) {
                            showNotes(it.data.list)
                        } else {
                            freshEmpty()
                        }
                    } else {
                        setLoadMore(it.data.list)
                    }

                    // fewer items than the page size means there is nothing more to load
                    if (it.data.list.size < 20) {
                        setLoadComplete()
                    }
                    // For example, a call with 1 that returns 20 items leaves pageIndex at 2, so
                    // the next call with null fetches page 2.
                    pageIndex++
                } else {
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    override fun saveNote(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.submitPracticeNote(requestBody).subscribe(Consumer {
            mRootView?.run {
                dismissLoading()
                if (it.code == 0) {
                    // A successful save passes its message to deleteNoteSuccess.
                    deleteNoteSuccess(it.msg)
                } else {
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

}
