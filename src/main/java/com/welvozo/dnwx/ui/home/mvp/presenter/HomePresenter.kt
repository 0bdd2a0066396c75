/*
 * Loads each section of the home screen from the course API and hands the result to the attached
 * view. Each request method follows one path: check the view, show loading, subscribe to a
 * CourseApi call, then dismiss loading and either pass the data to a view method when the response
 * code is 0 or report msg and code through showError. A thrown error is turned into a message and
 * code by ApiExceptionHandler instead. Each subscription is registered through addSubscription.
 * Only requestProducts keeps state between calls: a handle to its latest request, which the next
 * call cancels.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.bean.UserInfoBean
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.BannerBean
import com.welvozo.dnwx.bean.CourseInteractBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.GTAliasBean
import com.welvozo.dnwx.bean.HotCourseBean
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.bean.MyCourseBean
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.contract.HomeContract
import com.welvozo.dnwx.ui.home.api.CourseApi
import io.reactivex.disposables.Disposable

/**
 * The presenter reaches the view only through the nullable mRootView. If it is null when a result
 * arrives, the apply blocks are skipped entirely, so neither the data nor the dismissLoading call
 * reaches any view.
 */
class HomePresenter : BasePresenter<HomeContract.HomeView>(), HomeContract.Presenter {

    // 懒加载
    private val model: CourseApi by lazy { CourseApi() }
    /**
     * Holds the latest subscription made by requestProducts. It stays null until the first call
     * and is overwritten, not cleared, when a request finishes. Calling dispose on an already
     * finished RxJava Disposable does nothing, so the next call can always dispose it.
     */
    private var categoryRequest: Disposable? = null

    override fun requestBanners() {
        // The attachment check comes before showLoading, so the view check runs before any UI call
        // in every method.
        checkViewAttached()
        mRootView?.showLoading()
        // A response with a nonzero code still arrives as a normal emission. The API's own error
        // code is therefore handled in this success lambda, and the error lambda sees only thrown
        // failures.
        model.getBanners().subscribe({ t: BaseBean<List<BannerBean>> ->
            mRootView?.apply {
                // Loading is dismissed first in both branches, so the indicator is hidden before
                // either the data or the error is shown.
                dismissLoading()
                when (t.code) {
                    0 -> showBanners(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                // Kotlin evaluates arguments left to right, so errorCode is read only after
                // handleException(it) has run on this throwable.
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestLearnRecords() {
        checkViewAttached()
        // The paging values go into a map that JsonUtils.mapToBody turns into the request body.
        // This call always sends page 1 with limit 10, and no method here asks for any other page.
        val params = HashMap<String, Any>()
        params["page"] = 1
        params["limit"] = 10
        mRootView?.showLoading()
        model.loadLearnRecords(JsonUtils.mapToBody(params)).subscribe({ t: BaseBean<List<LearnRecordBean>> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    0 -> showLearnRecords(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestInteractCourses() {
        checkViewAttached()
        mRootView?.showLoading()
        model.getCourseInteracts().subscribe({ t: BaseBean<List<CourseInteractBean>> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    0 -> showInteractCourses(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    /**
     * The node_id is passed straight to loadCourseDetail with no check, so an empty id is sent
     * as-is.
     */
    override fun requestCourseDetail(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        model.loadCourseDetail(node_id).subscribe({ t: BaseBean<CourseDetailBean> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    // showCourseDetail also receives t.timestamp, which is taken from the response
                    // envelope, not from the CourseDetailBean itself.
                    0 -> showCourseDetail(t.data, t.timestamp)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestNoticeCount() {
        checkViewAttached()
        mRootView?.showLoading()
        model.getNoticeNum().subscribe({ t: BaseBean<NoticeNumBean> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    // Only total_unread_count from the notice data reaches the view; any other
                    // fields of NoticeNumBean are dropped here.
                    0 -> showNoticeCount(t.data.total_unread_count)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestMyCourses() {
        checkViewAttached()
        mRootView?.showLoading()
        model.getMyCourses().subscribe({ t: BaseBean<List<MyCourseBean>> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    0 -> showMyCourses(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestUserInfo() {
        checkViewAttached()
        mRootView?.showLoading()
        model.getUserInfo().subscribe({ t: BaseBean<UserInfoBean> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    // The whole UserInfoBean is handed to the view unchanged; this presenter does
                    // not store it.
                    0 -> showUserInfo(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestProductTypes() {
        checkViewAttached()
        mRootView?.showLoading()
        model.getProductTypes().subscribe({ t: BaseBean<List<ProductTypeBean>> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    0 -> showProductTypes(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestChapters() {
        checkViewAttached()
        mRootView?.showLoading()
        // The chapter list comes from getLatelyLiveCalendar, and the ChapterList items go to
        // showChapters as received.
        model.getLatelyLiveCalendar().subscribe({ t: BaseBean<List<ChapterList>> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    0 -> showChapters(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestFreeCourses() {
        checkViewAttached()
        mRootView?.showLoading()
        // loadFreeCourses is always called with the fixed arguments 1 and 4, whatever the view
        // state.
        model.loadFreeCourses(1, 4).subscribe({ t: BaseBean<FreeCourseBean> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    // Only the list inside the FreeCourseBean wrapper reaches the view; the
                    // wrapper's other fields are dropped.
                    0 -> showHomeFreeCourses(t.data.list)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestFreeCourseDetail(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The course_id goes to loadFreeCourseDetail, which is a different endpoint from the
        // loadCourseDetail call in requestCourseDetail, even though both responses have the same
        // type.
        model.loadFreeCourseDetail(course_id).subscribe({ t: BaseBean<CourseDetailBean> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    // This shares the CourseDetailBean type and timestamp handling with
                    // requestCourseDetail, but the result goes to showCourseStatus.
                    0 -> showCourseStatus(t.data, t.timestamp)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    override fun requestHotCourses() {
        checkViewAttached()
        mRootView?.showLoading()
        model.getHotCourses().subscribe({ t: BaseBean<List<HotCourseBean>> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    0 -> showHotCourses(t.data)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    /**
     * Unlike the other requests, this one carries device details supplied by the caller rather
     * than by the presenter.
     */
    override fun requestGtAlias(
        client_id: String,
        system_type: String,
        brand: String,
        model_number: String,
        size: String,
        mid: String
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        // All six device arguments are passed through in the same order they were received. Only
        // the alias from the response reaches the view, through showGtAlias.
        model.loadGtAlias(client_id, system_type, brand, model_number, size, mid).subscribe({ t: BaseBean<GTAliasBean> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    0 -> showGtAlias(t.data.alias)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }

    /**
     * This is the only request that can be cancelled by the next call. Because the previous handle
     * is disposed before a new one is made, at most one product request at a time is tracked
     * through categoryRequest. For example, calling it with id A and then id B before A answers
     * leaves only B's result to reach showHomeProducts.
     */
    override fun requestProducts(id: String) {
        checkViewAttached()
        // A chain asks for one category at a time, so a request still pending here belongs to the
        // chain that a refresh replaced; its answer would land at the new chain's index.
        categoryRequest?.dispose()
        mRootView?.showLoading()
        // The new subscription is stored in categoryRequest and is also passed to addSubscription.
        // It can therefore be cancelled both by the next requestProducts call and by the base
        // presenter's own subscription handling. The fixed arguments 1, 4 and 0 are sent with
        // every id.
        categoryRequest = model.loadProduct(id, 1, 4, 0).subscribe({ t: BaseBean<ProductBean> ->
            mRootView?.apply {
                dismissLoading()
                when (t.code) {
                    // showHomeProducts receives only the list, not the id it was loaded for. The
                    // result is tied to its category only by being the latest request still live.
                    0 -> showHomeProducts(t.data.list)
                    else -> showError(t.msg, t.code)
                }
            }
        }, { it: Throwable ->
            mRootView?.apply {
                // An error also comes through here after a previous request was disposed only if
                // that request failed before the dispose. A disposed request delivers neither
                // callback, so the loading it showed is dismissed only by the request that
                // replaced it.
                dismissLoading()
                showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        }).also { addSubscription(it) }
    }
}
