/*
 * Defines the chat screen's view callbacks and the presenter requests behind them: the presenter
 * loads paged chat history, marks messages read and uploads images, and results come back through
 * ChatView. These three requests mirror ChatRepository's getChatMessages, readChatMessage and
 * uploadImages, although requestChatHistory takes a nullable page and no size.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ChatListBean
import okhttp3.RequestBody

interface ChatContract {
    interface ChatView : LoadingView {

        fun showChatList(chatList: List<ChatListBean>)

        fun showMessage(message: String)

        fun freshEmpty()

        fun showMessagesRead()

        fun setLoadComplete()

        fun setLoadMore(bean: List<ChatListBean>)

        fun showError(
                msg: String,
                errorCode: Int
        )

    }

    interface ChatPresenter2 : BasePresenter2<ChatView> {

        fun requestChatHistory(
                rid: String,
                chat_time: String, page_no: Int?
        )

        fun requestReadMessages(requestBody: RequestBody)

        fun uploadImages(img_base64: ArrayList<String>)
    }
}
