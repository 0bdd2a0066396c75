/*
 * Loads and removes the user's collected articles and courses, and fetches one course's detail,
 * for the view attached to this presenter. Each method calls checkViewAttached, shows loading,
 * subscribes to a CollectModel request and registers the disposable with addSubscription. Both
 * results and errors dismiss loading, and a non-zero response code goes to showError. Articles and
 * courses keep separate page counters: page 1 fills the list or shows the empty state, later pages
 * append, and a page shorter than 20 items ends load-more. Each success advances its counter, so a
 * null page argument fetches the next page.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandler
import com.welletec.baselibs.utils.JsonUtils as ParamsUtil
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.bean.CollectInformationBean
import com.welvozo.dnwx.ui.mine.mvp.contract.CollectContract
import com.welvozo.dnwx.ui.mine.mvp.model.CollectModel

import io.reactivex.functions.Consumer

import java.util.HashMap

class CollectPresenter : BasePresenter<CollectContract.View2>(),
    CollectContract.Presenter {
    private val model: CollectModel by lazy { CollectModel() }
    /**
     * Next article page to request. It starts at 1, is overwritten by a non-null page argument and
     * goes up by one after each successful load.
     */
    private var infoPage = 1
    /**
     * Next course page, kept apart from infoPage so the two lists page independently.
     */
    private var coursePage = 1


    /**
     * Passing 1 reloads from the start, and passing null continues from the stored page. Example:
     * after pages 1 and 2 have loaded, infoPage is 3, so loadCollectInformation(null) requests
     * page 3 with a limit of 20.
     */
    override fun loadCollectInformation(page: Int?) {
        checkViewAttached()
        infoPage = page ?: infoPage
        mRootView?.showLoading()
        val disposable = model.getCollectInformation(infoPage, 20)
            .subscribe(object : Consumer<BaseBean<CollectInformationBean>> {
                override fun accept(t: BaseBean<CollectInformationBean>) {
                    mRootView?.apply {
                        dismissLoading()
                        // On a server-reported failure the page counter is not advanced, so the
                        // next call requests the same page again.
                        if (t.code != 0) {
                            showError(t.msg, t.code)
                            return
                        } else {
                            if (infoPage == 1) {
                                // An empty first page shows the empty state instead of an empty
                                // list. An empty later page is still appended, and it then ends
                                // load-more because 0 < 20.
                                if (t.data.list.isEmpty())
                                    showInformationEmpty()
                                else
                                    setInformationList(t.data.list)
                            } else
                                addInformationList(t.data.list)
                            // A short page means there is no more data: 20 items leaves load-more
                            // open, while 19 ends it. The counter still advances after a short or
                            // empty page.
                            if (t.data.list.size < 20)
                                loadMoreInformationEnd()
                            infoPage += 1
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        // Arguments are evaluated left to right, so handleException(t) runs before
                        // getErrorCode() is read. The page counter stays unchanged on this path
                        // too.
                        showError(ExceptionHandler.handleException(t), ExceptionHandler.getErrorCode())
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * Uses the same paging as the articles, but page and limit go into a map converted by
     * ParamsUtil.convert. The response data is the course list itself, not a wrapper with a list
     * field.
     */
    override fun loadCollectCourses(page: Int?) {
        checkViewAttached()
        coursePage = page?:coursePage
        val param = HashMap<String, Any>()
        param["page"] = coursePage
        param["limit"] = 20
        mRootView?.showLoading()
        val disposable = model.getCollectCourses(ParamsUtil.convert(param))
            .subscribe(object : Consumer<BaseBean<List<CollectCourseBean>>> {
                override fun accept(t: BaseBean<List<CollectCourseBean>>) {
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code != 0) {
                            showError(t.msg, t.code)
                            return
                        } else {
                            if (coursePage == 1)
                                if (t.data.isEmpty())
                                    showCourseEmpty()
                                else
                                    setCourseList(t.data)
                            else
                                addCourseList(t.data)
                            if (t.data.size < 20)
                                loadMoreCourseEnd()
                            coursePage += 1
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandler.handleException(t), ExceptionHandler.getErrorCode())
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * This call is not paged: a successful response is passed to showCourseDetail unchanged.
     */
    override fun loadCourseDetail(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getCourseDetail(node_id)
            .subscribe(object : Consumer<BaseBean<CourseDetailBean>> {
                override fun accept(t: BaseBean<CourseDetailBean>) {
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code != 0) {
                            showError(t.msg, t.code)
                            return
                        } else {
                            showCourseDetail(t.data)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandler.handleException(t), ExceptionHandler.getErrorCode())
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * The id list is put under article_ids and sent as converted params. On success the server
     * message is reported through deleteCollectSuccess, and the page counters are left alone.
     */
    override fun deleteCollectArticles(article_ids: ArrayList<String>) {
        val param = HashMap<String, Any>()
        param["article_ids"] = article_ids
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelCollectArticles(ParamsUtil.convert(param))
            .subscribe(object : Consumer<BaseBean<Any>> {
                override fun accept(t: BaseBean<Any>) {
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code != 0) {
                            showError(t.msg, t.code)
                            return
                        } else {
                            deleteCollectSuccess(t.msg)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandler.handleException(t), ExceptionHandler.getErrorCode())
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * Mirrors deleteCollectArticles, with the ids under course_ids. Both methods report success
     * through the same deleteCollectSuccess callback.
     */
    override fun deleteCollectCourses(course_id: ArrayList<String>) {
        val param = HashMap<String, Any>()
        param["course_ids"] = course_id
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelCollectCourses(ParamsUtil.convert(param))
            .subscribe(object : Consumer<BaseBean<Any>> {
                override fun accept(t: BaseBean<Any>) {
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code != 0) {
                            showError(t.msg, t.code)
                            return
                        } else {
                            deleteCollectSuccess(t.msg)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandler.handleException(t), ExceptionHandler.getErrorCode())
                    }
                }
            })
        addSubscription(disposable)
    }
}
