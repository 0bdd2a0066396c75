/*
 * Drives a learning-record screen through its View2. One method pages through a list of records.
 * The other two each fetch a single detail object and pass it to the view with the response
 * timestamp. Every request checks the view, shows loading and subscribes to a model call. On code
 * 0 it hands the data over; any other code sends msg and code to showError, and a thrown error is
 * turned into a message and code by ApiExceptionHandler. The page counter is the only state kept
 * between calls, so paging depends on the order of requests and responses.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.LearnRecordContract
import com.welvozo.dnwx.ui.mine.mvp.model.LearnRecordModel

class LearnRecordPresenter : BasePresenter<LearnRecordContract.View2>(), LearnRecordContract.Presenter {
    /**
     * Next page to request, starting at 1; it advances only after a successful page response.
     */
    private var page = 1
    private val model: LearnRecordModel by lazy { LearnRecordModel() }

    override fun requestLearnRecordPage(lecturetype: String, pageNo: Int?) {
        checkViewAttached()
        // A null pageNo continues from the stored counter, while passing 1 restarts the list.
        page = pageNo ?: page
        // Captured so the response can tell whether a later call has moved the counter in the
        // meantime.
        val requestPage = page
        val param = HashMap<String, Any>().apply {
            put("page", page)
            if (lecturetype.isNotEmpty()) put("lecturetype", lecturetype)
            // The limit of 20 matches the size check below that ends paging.
            put("limit", 20)
        }
        mRootView?.showLoading()
        val disposable = model.fetchLearnRecords(JsonUtils.mapToRequestBody(param))
            .subscribe({ bean ->
                mRootView?.run {
                    // A response for a page that is no longer the current request is dropped.
                    if (page != requestPage) return@run
                    dismissLoading()
                    when (bean.code) {
                        0 -> {
                            if (page == 1) {
                                //加载首页数据
                                if (bean.data.isNotEmpty()) {
                                    showLearnRecords(bean.data)
                                } else {
                                    //空布局显示
                                    freshEmpty()
                                }
                            } else {
                                //追加数据
                                setLoadMore(bean.data)
                            }
                            // A short page ends paging. For example, 20 items on page 2 move page
                            // to 3 and keep loading open, while 7 items call setLoadComplete. An
                            // empty first page calls both freshEmpty and setLoadComplete.
                            if (bean.data.size < 20) {
                                //加载全部完成
                                setLoadComplete()
                            }
                            //加载完成下一页开始加载的页数
                            page++
                        }
                        else -> showError(bean.msg, bean.code)
                    }
                }
            }, { e ->
                mRootView?.run {
                    // On failure the counter is not advanced, so a later call with a null pageNo
                    // asks for the same page again.
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestFreeCourseDetail(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchFreeCourseDetail(course_id)
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when (bean.code) {
                        0 -> {
                            showCourseProgress(bean.data, bean.timestamp)
                        }
                        else -> showError(bean.msg, bean.code)
                    }
                }
            }, { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestLearnRecords(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchCourseDetail(node_id)
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when (bean.code) {
                        0 -> {
                            showCourseDetail(bean.data, bean.timestamp)
                        }
                        else -> showError(bean.msg, bean.code)
                    }
                }
            }, { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

}
