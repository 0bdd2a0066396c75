/*
 * Wraps three chat endpoints of NetAppProvider: uploadImages goes through requestImgService2,
 * while getChatMessages and readChatMessage go through requestService2. Each method forwards its
 * arguments unchanged and returns the service's Single composed with IoMainTransformerFactory's
 * transformer. The class keeps no state.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ChatMsgBean
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class ChatRepository {

    /**
     * img_base64 is handed on as the same list; nothing here encodes, checks or limits the
     * entries.
     */
    fun uploadImages(img_base64: ArrayList<String>): Single<BaseBean<LoadImageBean>> {
        return NetAppProvider.requestImgService2.upLoadImage(img_base64)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getChatMessages(
            rid: String,
            chat_time: String,
            page: Int,
            size: Int
    ): Single<BaseBean<ChatMsgBean>> {
        return NetAppProvider.requestService2.getChatMessagePage(
                rid,
                chat_time,
                page,
                size
        ).compose(IoMainTransformerFactory.createTransformer())
    }

    fun readChatMessage(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.readChatMessage(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }
}
