/*
 * Drives the online-ask screen: fetching the ask list, loading one ask's detail by product id, and
 * marking chat messages as read. All three calls check the view, show loading and subscribe to an
 * OnlineAskApi call. Loading is dismissed whether the call succeeds or fails. The response code
 * then picks either a success callback or showError.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.home.contract.OnlineAskContract
import com.welvozo.dnwx.ui.home.api.OnlineAskApi
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

class OnLineAskPresenter : BasePresenter<OnlineAskContract.OnlineAskView>(), OnlineAskContract.OnlineAskPresenter
{
    // Created lazily on the first request.
    private val model by lazy { OnlineAskApi() }


    //获取问询列表
    override fun requestAskList()
    {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getOnLineAsks()
                .subscribe(Consumer {
                    // Every view call sits inside ?.apply, so a detached view silently drops the
                    // result.
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code != 0)
                        {
                            showError(it.msg, it.code)
                        } else
                        {
                            showAskList(it.data)
                        }
                    }
                }, Consumer {
                    // errorCode() takes no argument, so the code shown is not read from this
                    // throwable.
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.errorMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    //获取询问详情
    override fun requestAskDetail(product_id: String)
    {
        checkViewAttached()
        mRootView?.showLoading()
        // The disposable goes straight to addSubscription instead of being held in a local; the
        // outcome matches the other methods.
        addSubscription(model.loadOnLineAskInfo(product_id)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        //返回码 1000 也按详情结果展示
                        if (it.code != 0 && it.code != 1000)
                        {
                            showError(it.msg, it.code)
                        } else
                        {

                            // it.msg is passed with the data, so the view gets the server message
                            // for both code 0 and code 1000.
                            showAskInfo(it.data, it.msg)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.errorMessage(it), ApiExceptionHandler.errorCode())
                    }
                }))
    }

    //消息已读

    override fun requestReadMessages(requestBody: RequestBody)
    {
        checkViewAttached()
        mRootView?.showLoading()
        // The body goes to the model unchanged. A successful read carries no data to the view.
        val disposable = model.readChatMessage(requestBody)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code != 0)
                        {
                            showError(it.msg, it.code)
                        } else
                        {

                            // showMessagesRead takes no arguments, so any data in the response is
                            // discarded.
                            showMessagesRead()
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
