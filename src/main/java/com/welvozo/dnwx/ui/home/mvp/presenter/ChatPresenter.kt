/*
 * Drives a chat screen by marking messages read, loading history page by page and uploading
 * images, reporting each outcome to the attached view. Every method follows one shape: it shows
 * loading, subscribes to a repository call, dismisses loading, then sends a nonzero response code
 * or a thrown error to showError and success data to a dedicated view method. The page field is
 * shared by successive history calls, so their order decides which page is fetched next.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.home.contract.ChatContract
import com.welvozo.dnwx.ui.home.api.ChatRepository
import okhttp3.RequestBody

class ChatPresenter : BasePresenter<ChatContract.ChatView>(), ChatContract.ChatPresenter2 {
    /**
     * The repository is built lazily, on the first request that needs it.
     */
    private val model by lazy {
        ChatRepository()
    }
    /**
     * Next history page to fetch. It is overwritten whenever a caller passes pageNum and advanced
     * only after a successful history response.
     */
    private var page = 1

    /**
     * 消息已读
     */
    override fun requestReadMessages(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.readChatMessage(requestBody)
                .subscribe({ response ->
                    mRootView?.dismissLoading()
                    // A nonzero code means the server refused the request, so the response's own
                    // msg and code are shown.
                    if (response.code != 0) {
                        mRootView?.showError(response.msg, response.code)
                    } else {
                        // On success the view is only told the messages were read, and no
                        // message data is handed back here.
                        mRootView?.showMessagesRead()
                    }
                }, { throwable ->
                    mRootView?.dismissLoading()
                    // Thrown failures become a message through ApiExceptionHandler, and its
                    // errorCode is passed alongside.
                    mRootView?.showError(ApiExceptionHandler.handleException(throwable),
                            ApiExceptionHandler.errorCode)
                })
        // The disposable is handed to the base presenter rather than kept here.
        addSubscription(disposable)
    }

    /**
     * 历史消息
     */
    override fun requestChatHistory(rid: String, chat_time: String, pageNum: Int?) {
        checkViewAttached()
        // Passing 1 restarts and passing null continues. For example, pageNum 1 loads page 1 and
        // leaves page at 2, so a following null call loads page 2. A failed call leaves page
        // unchanged, so a null retry asks for the same page again.
        page = pageNum ?: page
        mRootView?.showLoading()
        val disposable = model.getChatMessages(rid, chat_time, page, 10)
                .subscribe({ response ->
                    // 界面已解绑时不处理结果，也不翻页
                    if (mRootView == null) return@subscribe
                    mRootView?.dismissLoading()
                    if (response.code != 0) {
                        mRootView?.showError(response.msg, response.code)
                    } else {
                        // The first page replaces the list or shows the empty state, while later
                        // pages are appended.
                        if (page == 1) {
                            if (response.data.list.isNotEmpty()) {
                                mRootView?.showChatList(response.data.list)
                            } else {
                                mRootView?.freshEmpty()
                            }
                        } else {
                            mRootView?.setLoadMore(response.data.list)
                        }
                        // Ten matches the page size sent above, and a shorter page means history
                        // is exhausted. For example, 7 items end loading, but exactly 10 do not,
                        // so the next page may come back empty and only then end it.
                        if (response.data.list.size < 10) {
                            mRootView?.setLoadComplete()
                        }
                        page++
                    }
                }, { throwable ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.handleException(throwable),
                            ApiExceptionHandler.errorCode)
                })
        addSubscription(disposable)
    }

    /**
     * 上传图像
     */
    override fun uploadImages(img_base64: ArrayList<String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.uploadImages(img_base64)
                .subscribe({ response ->
                    mRootView?.dismissLoading()
                    if (response.code != 0) {
                        mRootView?.showError(response.msg, response.code)
                    } else {
                        // Only the first entry of imgs is passed to the view.
                        mRootView?.showMessage(response.data.imgs[0])
                    }
                }, { throwable ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.handleException(throwable),
                            ApiExceptionHandler.errorCode)
                })
        addSubscription(disposable)
    }

}
