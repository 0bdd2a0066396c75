/*
 * Loads notices for the NoticeView: the notice count, deletion by id, and a paged list. Each
 * method checks the view, shows loading, subscribes to a NoticeApi call and hands the disposable
 * to addSubscription. A response with code 0 goes to a method specific to that call and any other
 * code goes to showError with the server message. A thrown error goes to showError through
 * ApiExceptionHandler. The page counter and generation number persist between list calls.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.home.contract.NoticeContract
import com.welvozo.dnwx.ui.home.api.NoticeApi
import io.reactivex.functions.Consumer

class NoticePresenter : BasePresenter<NoticeContract.NoticeView>(), NoticeContract.NoticePresenter2
{
    // Created on first access, so no NoticeApi exists until a request method runs.
    private val model by lazy { NoticeApi() }
    // Next page to request; it rises by one after each successful page and changes otherwise only
    // when a caller passes a page number.
    private var page = 1
    /** Identifies the latest request. Responses to earlier requests are ignored. */
    private var generation = 0
    //拉取通知消息
    override fun requestNotices()
    {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getNoticeNum()
                .subscribe(Consumer {
                    // If the view has detached before the response arrives, ?.apply skips every UI
                    // call, dismissLoading included.
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code != 0)
                        {
                            showError(it.msg, it.code)
                        } else
                        {
                            showNoticeNum(it.data)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.errorMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)

    }

    //删除通知
    override fun deleteNotices(notice_id: ArrayList<String>)
    {
        val map = hashMapOf<String, Any>()
        // The whole id list goes under one key and is encoded as a single string, so an empty list
        // is still sent as a request.
        map["notice_ids"] = notice_id
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.deleteNotice(JsonUtils.encode(map))
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code != 0)
                        {
                            showError(it.msg, it.code)
                        } else
                        {

                            showNoticesDeleted(it.msg)
                        }
                    }

                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.errorMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)

    }

    override fun requestNoticePage(pageNumber: Int?)
    {
        checkViewAttached()
        // A null argument keeps the current page, which is how load-more continues; passing 1
        // restarts the list from the top.
        pageNumber?.let { page = it }
        val request = ++generation
        val map = hashMapOf<String, Any>()
        map["page"] = page
        map["limit"] = 20
        mRootView?.showLoading()
        val disposable = model.loadNotices(JsonUtils.encode(map))
                .subscribe(Consumer {
                    if (request != generation) return@Consumer
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code != 0)
                        {
                            showError(it.msg, it.code)
                        } else
                        {
                            // Example: requestNoticePage(1) returning 20 items calls showNotices,
                            // skips setLoadComplete and leaves page at 2; requestNoticePage(null)
                            // then sends page 2, and 7 items go to setLoadMore, trigger
                            // setLoadComplete and leave page at 3.
                            if (page == 1)
                            {
                                if (it.data.isNotEmpty())
                                {

                                    showNotices(it.data)
                                } else
                                {
                                    freshEmpty()
                                }
                            } else
                            {
                                setLoadMore(it.data)
                            }
                            // A short page, including an empty first page, ends loading; 20
                            // matches the limit sent in the request.
                            if (it.data.size < 20)
                            {
                                setLoadComplete()
                            }
                            page++
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.errorMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

}
