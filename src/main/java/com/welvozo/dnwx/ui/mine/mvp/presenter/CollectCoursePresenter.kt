/*
 * Loads a paged list of the user's collected courses, fetches course details, and removes courses
 * from the collection, reporting each result to a CollectCourseContract view. Paging state lives
 * in pageNum: a caller resets it by passing a page number or continues from it by passing null,
 * and each applied list response advances it by one. List responses are checked against the page
 * they were sent for. Every request shows loading, dismisses it on any outcome, and routes
 * non-zero codes and thrown errors to showError.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.ui.mine.contract.CollectCourseContract
import com.welvozo.dnwx.ui.mine.mvp.model.CollectCourseModel

/**
 * 收藏课程
 */
class CollectCoursePresenter : BasePresenter<CollectCourseContract.View2>(),
    CollectCourseContract.Presenter {
    private val model by lazy {
        CollectCourseModel()
    }

    /**
     * Next page to request, starting at 1; changed only by an explicit page argument or an applied
     * list response.
     */
    private var pageNum = 1

    override fun requestCollectCourses(integer: Int?) {
        checkViewAttached()
        // Null continues from the stored page; for example, passing 1 after pages 1 and 2 loaded
        // sets pageNum back to 1 for a refresh.
        pageNum = integer ?: pageNum
        val page = pageNum

        val args = hashMapOf<String, Any>().apply {
            put("page", pageNum)
            // The page size of 20 must match the 20 used below to detect the last page.
            put("limit", 20)
        }


        mRootView?.showLoading()

        addSubscription(model
            .fetchCollectedCourses(JsonUtils.encoder.encode(args))
            .subscribe({ rst: BaseBean<List<CollectCourseBean>> ->
                mRootView?.apply {
                    dismissLoading()
                    if (rst.code != 0) {
                        showError(rst.msg, rst.code)
                    } else if (page == pageNum) {
                        // The page is taken when the request is sent. A response whose page no
                        // longer matches pageNum, such as a load-more overtaken by a refresh, is
                        // not applied.
                        if (page == 1) {
                            if (rst.data.isNotEmpty()) {
                                showCollectCourses(rst.data)
                            } else {
                                // An empty first page shows the empty state; since 0 is below 20,
                                // it also ends load-more.
                                freshEmpty()
                            }
                        } else {
                            setLoadMore(rst.data)
                        }

                        // A short page marks the end: a 20-item page leaves load-more open, while
                        // a 7-item page 2 is appended via setLoadMore and then setLoadComplete is
                        // called.
                        if (rst.data.size < 20) {
                            setLoadComplete()
                        }
                        // Advances only on an applied success, so after a failed or error-coded
                        // request a null-argument call asks for the same page again.
                        pageNum += 1
                    }
                }
            }, { err: Throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(
                        ApiExceptionHandler.instance.handle(err),
                        ApiExceptionHandler.instance.errorCode()
                    )
                }
            })
        )

    }

    /**
     * Fetches a course by course_id and passes its data with the response timestamp to
     * showCoursePreview.
     */
    override fun requestFreeCourseDetail(
        course_id: String
    ) {
        checkViewAttached()
        mRootView?.showLoading()

        addSubscription(model
            .fetchFreeCourseDetail(course_id)
            .subscribe({ rst: BaseBean<CourseDetailBean> ->
                mRootView?.apply {
                    dismissLoading()
                    if (rst.code != 0) {
                        showError(rst.msg, rst.code)
                    } else {
                        showCoursePreview(
                            rst.data,
                            rst.timestamp
                        )
                    }
                }
            }, { err: Throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(
                        ApiExceptionHandler.instance.handle(err),
                        ApiExceptionHandler.instance.errorCode()
                    )
                }
            })
        )
    }

    /**
     * Requests fetchCourseDetail with node_id and sends the data and timestamp to
     * showCourseDetail.
     */
    override fun cancelCollect(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()

        addSubscription(model
            .fetchCourseDetail(node_id)
            .subscribe({ rst: BaseBean<CourseDetailBean> ->
                mRootView?.apply {
                    dismissLoading()
                    if (rst.code != 0) {
                        showError(rst.msg, rst.code)
                    } else {
                        showCourseDetail(rst.data, rst.timestamp)
                    }
                }
            }, { err: Throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(
                        ApiExceptionHandler.instance.handle(err),
                        ApiExceptionHandler.instance.errorCode()
                    )
                }
            })
        )
    }

    /**
     * Sends all ids in one JSON body under course_ids and reports the server's msg through
     * cancelCollectSuccess; pageNum is left unchanged.
     */
    override fun cancelCollectCourses(course_id: ArrayList<String>) {
        val args = hashMapOf<String,Any>().apply {
            put("course_ids", course_id)
        }

        checkViewAttached()
        mRootView?.showLoading()

        addSubscription(model
            .batchCancelCollectCourse(JsonUtils.encoder.encode(args))
            .subscribe({ rst: BaseBean<Any> ->
                mRootView?.apply {
                    dismissLoading()
                    if (rst.code != 0) {
                        showError(rst.msg, rst.code)
                    } else {
                        cancelCollectSuccess(rst.msg)
                    }
                }
            }, { err: Throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(
                        ApiExceptionHandler.instance.handle(err),
                        ApiExceptionHandler.instance.errorCode()
                    )
                }
            })
        )
    }
}
