/*
 * Wraps the two write calls of NetPolyvProvider.requestService, adding a note and adding a
 * question. Each takes a ready JSON request body and returns a Single carrying the server's
 * BaseBean envelope after the shared IoMainTransformerFactory transformer.
 */
package com.easefun.polyv.livecloudclass.modules.note.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.net.NetPolyvProvider
import io.reactivex.Single
import okhttp3.RequestBody

class BaseEditModel {

    /**
     * 记录
     */
    fun addNote(requestBody: RequestBody): Single<BaseBean<Any>> =
        NetPolyvProvider.requestService.addNote(requestBody).compose(IoMainTransformerFactory.createTransformer())

    /**
     * 提问
     */
    fun addQuiz(requestBody: RequestBody): Single<BaseBean<Any>> =
        NetPolyvProvider.requestService.addQuiz(requestBody).compose(IoMainTransformerFactory.createTransformer())
}
