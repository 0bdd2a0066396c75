/*
 * Pages through the user's comments, deletes selected comments in bulk, and loads one course's
 * detail, sending each outcome to the attached View2. The comment list uses a paging scheme with
 * 20 as the page size: pageIndex holds the next page, a page argument of 1 restarts and null
 * continues. The delete and course-detail calls leave pageIndex untouched. Every request shows
 * loading first, and network failures are turned into a message and code by ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CommentBean
import com.welvozo.dnwx.ui.mine.contract.CommentContract
import com.welvozo.dnwx.ui.mine.mvp.model.CommentModel
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.HashMap

class CommentPresenter : BasePresenter<CommentContract.View2>(), CommentContract.Presenter {

    private val model by lazy { CommentModel() }

    /**
     * Advanced only at the end of a successful list response that is delivered to a non-null view.
     */
    private var pageIndex = 1

    override fun requestCommentList(page: Int?) {
        checkViewAttached()

        pageIndex = page ?: pageIndex
        mRootView?.showLoading()
        addSubscription(model.fetchComments(pageIndex, 20)
            .subscribe(Consumer<BaseBean<CommentBean>> { bean ->
                mRootView?.let { view ->
                    view.dismissLoading()
                    if (bean.code != 0) {
                        view.showError(bean.msg, bean.code)
                        return@Consumer
                    }

                    // Example: requestCommentList(1) returning 20 comments shows them and moves
                    // pageIndex to 2. requestCommentList(null) then returns 5, which are appended
                    // and also trigger setLoadComplete.
                    if (pageIndex == 1) {
                        if (bean.data.list.isNotEmpty())
                            view.showCommentList(bean.data.list)
                        else
                            view.freshEmpty()
                    } else {
                        view.setLoadMore(bean.data.list)
                    }

                    //当返回数据小于每页数目的时候说明是最后一页数据
                    //加载完毕
                    if (bean.data.list.size < 20) {
                        view.setLoadComplete()
                    }
                    // Runs after setLoadComplete too, so the counter moves past the final page.
                    pageIndex++
                }
            }, Consumer { e ->
                mRootView?.let { view ->
                    view.dismissLoading()
                    view.showError(
                        ApiExceptionHandler.handler(e),
                        ApiExceptionHandler.code
                    )
                }
            }))
    }

    override fun deleteComments(course_evaluation_id: ArrayList<String>) {
        // Ids are sent under "course_evaluation_ids" in a JSON body, and on success the server's
        // msg is passed to showCommentResult.
        val map: HashMap<String, Any> = HashMap()
        map["course_evaluation_ids"] = course_evaluation_id

        checkViewAttached()

        mRootView?.showLoading()
        addSubscription(
            model.submitBody(JsonUtils.JsonEncoder.encode(map))
                .subscribe(Consumer<BaseBean<Any>> { bean ->
                    mRootView?.let { view ->
                        view.dismissLoading()
                        if (bean.code != 0) {
                            view.showError(bean.msg, bean.code)
                            return@Consumer
                        } else {
                            view.showCommentResult(bean.msg)
                        }
                    }
                }, Consumer { e ->
                    mRootView?.let { view ->
                        view.dismissLoading()
                        view.showError(
                            ApiExceptionHandler.handler(e),
                            ApiExceptionHandler.code
                        )
                    }
                })
        )
    }

    override fun requestCourseDetail(node_id: String) {
        checkViewAttached()

        mRootView?.showLoading()
        addSubscription(
            model.fetchCourseDetail(node_id).subscribe(Consumer<BaseBean<CourseDetailBean>> { bean ->
                mRootView?.let { view ->
                    if (bean.code != 0) {
                        view.showError(bean.msg, bean.code)
                    } else {
                        // Unlike the list calls, the result reaches the view before loading is
                        // dismissed, and the response timestamp is passed along with the data.
                        view.showCourseDetail(bean.data, bean.timestamp)
                    }
                    // Dismissed on both the success branch and the server-error branch.
                    view.dismissLoading()
                }
            }, Consumer { e ->
                mRootView?.let { view ->
                    view.dismissLoading()
                    view.showError(
                        ApiExceptionHandler.handler(e),
                        ApiExceptionHandler.code
                    )
                }
            })
        )
    }
}
