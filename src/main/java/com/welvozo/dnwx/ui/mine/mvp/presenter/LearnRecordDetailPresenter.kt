/*
 * Loads learning record details: a free course's progress, a single course node, and a paged list
 * of record entries. Each request shows loading and calls LearnRecordDetailApi. A nonzero response
 * code or a thrown error goes to showError. For the paged list, pageNum holds the next page to
 * fetch and advances only after a successful response that is still current. Passing 1 restarts
 * from the first page, and passing null continues from pageNum.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.mine.contract.LearnRecordDetailContract
import com.welvozo.dnwx.ui.mine.request.LearnRecordDetailApi

class LearnRecordDetailPresenter : BasePresenter<LearnRecordDetailContract.View2>(), LearnRecordDetailContract.Presenter {
    private val model: LearnRecordDetailApi by lazy { LearnRecordDetailApi() }
    private var pageNum = 1

    /**
     * 免费课程详情
     * */
    override fun requestFreeCourseDetail(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            model.fetchFreeCourseDetail(course_id)
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            showCourseProgress(it.data, it.timestamp)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })
        addSubscription(disposable)
    }

    override fun requestRecordDetailPage(courseId: String, page: Int?) {
        checkViewAttached()
        mRootView?.showLoading()
        // An explicit page overrides and resets pageNum. For example, page 1 after scrolling to
        // page 4 sets pageNum to 1, while null reuses the stored value.
        val requestPage = page ?: pageNum
        pageNum = requestPage

        val disposable =
            model.fetchLearnRecordDetails(courseId, page = requestPage, pageSize = 20)
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {


                            // Drops a stale response. If two page-1 requests overlap, the first to
                            // succeed raises pageNum to 2, and the second then sees 1 != 2 and is
                            // ignored, so the list is not filled twice.
                            if (requestPage != pageNum) return@run
                            // On page 1 an empty result goes to freshEmpty instead of an empty
                            // list; later pages always go to setLoadMore, even when empty.
                            if (requestPage == 1) {
                                if (it.data.isNotEmpty()) {
                                    showDetailRecords(it.data)
                                } else {
                                    mRootView?.freshEmpty()
                                }
                            } else {
                                mRootView?.setLoadMore(it.data)
                            }
                            // A page shorter than the fixed size of 20 means there is no more
                            // data. For example, 7 items on page 2 triggers setLoadComplete.
                            if (it.data.size < 20) {
                                mRootView?.setLoadComplete()
                            }

                            // pageNum advances only here, on success. After a nonzero code or an
                            // error it stays the same, so the next null-page call retries the same
                            // page.
                            pageNum++
                        }

                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })
        addSubscription(disposable)
    }


    override fun requestRecordDetail(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable =
            model.fetchCourseDetail(node_id)
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            showCourseDetail(it.data, it.timestamp)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })
        addSubscription(disposable)
    }
}
