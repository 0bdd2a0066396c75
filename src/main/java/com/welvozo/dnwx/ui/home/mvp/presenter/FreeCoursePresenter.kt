/*
 * Presenter for free course listings. It fetches a count from getCart, a single course's detail
 * together with the server timestamp, and a paged list of free courses, reporting each to the view
 * with the same loading, code-check and error-mapping pattern. The only state kept between calls
 * is pageIndex. The paged request reads it, uses it, and advances it after each successful page,
 * so callers pass a page number to restart or null to continue.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.home.api.FreeCourseRepository
import com.welvozo.dnwx.ui.home.contract.CourseDetailContract

class FreeCoursePresenter : BasePresenter<CourseDetailContract.CourseDetailView>(), CourseDetailContract.CourseDetailPresenter{

    private val model by lazy { FreeCourseRepository() }
    /**
     * Page to request on the next requestFreeCourses call. It starts at 1 and only advances on a
     * response with code 0, so a failed load retries the same page.
     */
    private var pageIndex = 1


    override fun requestCourseList() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getCart()
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // Only the number of returned entries reaches the view, not the entries
                        // themselves.
                        showPageNumber(it.data.size)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    override fun requestFreeCourseDetail(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getFreeCourseDetail( course_id)
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // The response timestamp is passed along with the detail, so the view
                        // receives both in one call.
                        showCourseDetail(it.data,it.timestamp)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    override fun requestFreeCourses(pid: String, sort: Int?, page: Int?) {
        checkViewAttached()
        // A null page continues from the stored index. For example, after a successful call with
        // page 1, the next call with null requests page 2.
        pageIndex = page ?: pageIndex
        mRootView?.showLoading()
        // 20 is the page size, and the same value is the cutoff used below to detect the last
        // page.
        val disposable = model.getFreeCourses(pid, sort, pageIndex, 20)
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // Page 1 either replaces the list or reports it empty; later pages are
                        // appended. An empty first page calls freshEmpty and also setLoadComplete,
                        // since 0 is under 20.
                        if(pageIndex == 1){
                            if (it.data.list.isNotEmpty()) {
                                showFreeCourses(it.data.list)
                            }else{
                                freshEmpty()
                            }
                        }else{
                            setLoadMore(it.data.list)
                        }
                        // A page shorter than the page size means there is nothing more to load
                        if(it.data.list.size < 20){
                            setLoadComplete()
                        }
                        // Advanced even on the last page. For example, 7 items on page 2 mark
                        // loading complete and leave pageIndex at 3.
                        pageIndex++
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }


}
