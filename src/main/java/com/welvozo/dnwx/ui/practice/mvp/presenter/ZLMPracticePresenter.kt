/*
 * Loads practice records through a repository and hands the results to an attached view: a paged
 * list filtered by subject and plate, or a full list for a sheet or a paper. Every request shows
 * loading, subscribes, and dismisses loading on both success and failure. A nonzero response code
 * or an exception is routed to showError. Each subscription is registered with the base presenter.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeHistoryContract
import com.welvozo.dnwx.repository.PracticeRecordQueryRepository

class ZLMPracticePresenter : BasePresenter<PracticeHistoryContract.View2>(), PracticeHistoryContract.Presenter {
    private val model by lazy { PracticeRecordQueryRepository() }

    /**
     * Holds the next page to fetch. It starts at 1 and advances only after a response with code 0,
     * so a failed request asks for the same page again.
     */
    private var pageNum = 1

    override fun requestHistoryPage(page: Int?, subject_id: String, plate: String) {
        checkViewAttached()
        // A null page continues from the stored counter, while passing 1 restarts the list so that
        // the first-page branch runs.
        pageNum = page ?: pageNum
        mRootView?.showLoading()
        val disposable = model.loadPracticeRecordByPlate(pageNum, 20, subject_id, plate)
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code == 0) {
                        // The first page either replaces the shown records or shows the empty
                        // state. Later pages are appended.
                        if (pageNum == 1) {
                            if (bean.data.list.isNotEmpty()) showHistoryRecords(bean.data.list)
                            else freshEmpty()
                        } else {
                            setLoadMore(bean.data.list)
                        }
                        // A page shorter than the requested size of 20 means nothing more can be
                        // loaded. For example, 13 items marks loading complete.
                        if (bean.data.list.size < 20)
                            setLoadComplete()
                        pageNum++
                    } else showError(bean.msg, bean.code)
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    // A thrown error has no response code, so the message and code come from
                    // ApiExceptionHandler instead.
                    showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun requestHistory(sheet_id: String, sheetType: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Fetches page 1 with a size of 999 to get the whole sheet in one call. The paging counter
        // is left untouched.
        val disposable = model.loadPracticeRecordListBySheet(1, 999, sheet_id, sheetType)
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code == 0) showHistorySubjects(bean.data)
                    else showError(bean.msg, bean.code)
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun requestHistoryDetail(paper_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadPracticeRecordList(1, 999, paper_id)
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code == 0) showHistoryDetail(bean.data)
                    else showError(bean.msg, bean.code)
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
