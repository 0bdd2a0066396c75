/*
 * Loads practice records from the record repository in three ways and hands each result to the
 * view: by paper, by subject and plate with paging, and by sheet. Every request shows loading and
 * dismisses it when the stream emits or fails. It treats response code 0 as success and sends any
 * other code, or a handled exception, to showError. Only requestRecordSubjects reads and advances
 * the pageIndex field; the paper and sheet requests always ask for page 1 with 999 items and leave
 * it untouched.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeRecordContract
import com.welvozo.dnwx.repository.PracticeRecordRepository
import io.reactivex.functions.Consumer

class PracticeRecordPresenter : BasePresenter<PracticeRecordContract.View2>(),
    PracticeRecordContract.Presenter {

    private val model by lazy { PracticeRecordRepository() }

    /**
     * Page for the next requestRecordSubjects call. A non-null page argument overrides it, and it
     * moves forward only after a code-0 response, so a failed page is retried by a later call with
     * null.
     */
    private var pageIndex = 1

    override fun requestRecordDetail(paper_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // page 1 with 999 items loads the whole paper at once
        val disposable = model.loadPracticeRecordByPaper(1, 999, paper_id).subscribe(Consumer {
            mRootView?.run {
                dismissLoading()
                if (it.code == 0) {
                    showRecordList(it.data)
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

    override fun requestRecordSubjects(integer: Int?, subject_id: String, plate: String) {
        checkViewAttached()
        integer?.let {
            pageIndex = it
        }
        mRootView?.showLoading()
        val disposable = model.loadPracticeRecord(pageIndex, 20, subject_id, plate)
            .subscribe(Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code == 0) {
                        // On the first page showRecordDetail receives the whole response, and
                        // freshEmpty is also called when its list is empty; later pages only
                        // append their list.
                        if (pageIndex == 1) {
                            showRecordDetail(it.data)
                            if (it.data.list.isEmpty()) {
                                freshEmpty()
                            }
                        } else {
                            setLoadMore(it.data.list)
                        }

                        // fewer items than the page size means there is nothing more to load
                        if (it.data.list.size < 20) {
                            setLoadComplete()
                        }
                        // For example, requesting page 1 and receiving 7 items calls
                        // setLoadComplete and still moves pageIndex to 2.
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

    override fun requestRecords(sheet_id: String, i: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Like requestRecordDetail, this asks for page 1 with 999 items, and i is passed unchanged
        // as the last argument.
        val disposable = model.loadPracticeRecordBySheet(1, 999, sheet_id, i).subscribe(Consumer {
            mRootView?.run {
                dismissLoading()
                if (it.code == 0) {
                    showRecordSubjects(it.data)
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
