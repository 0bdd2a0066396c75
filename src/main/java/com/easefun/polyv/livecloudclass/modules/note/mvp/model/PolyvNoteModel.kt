/*
 * Acts as a thin gateway from the note presenter to the network: each method forwards a request
 * body to NetPolyvProvider.requestService and composes the shared IoMainTransformerFactory
 * transformer, so callers only subscribe. Image upload differs, going to requestImgService with a
 * list of base64 strings and returning a LoadImageBean whose image ids the presenter later
 * attaches to a note.
 */
package com.easefun.polyv.livecloudclass.modules.note.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.LoadImageBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.easefun.polyv.livecloudclass.modules.net.NetPolyvProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
class PolyvNoteModel {

    /**
     * 笔记列表
     */
    fun getNoteList(requestBody: RequestBody): Single<BaseBean<List<MyNoteBean>>> =
        NetPolyvProvider.requestService.getNoteList(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())

    /**
     * 添加笔记
     */
    fun addNote(requestBody: RequestBody): Single<BaseBean<Any>> =
        NetPolyvProvider.requestService.addNote(requestBody).compose(IoMainTransformerFactory.createTransformer())

    /**
     * 修改笔记
     */
    fun changeNoteDetail(requestBody: RequestBody): Single<BaseBean<Any>> =
        NetPolyvProvider.requestService.changeNote(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())

    /**
     * 删除笔记
     */
    fun deleteNote(requestBody: RequestBody): Single<BaseBean<Any>> =
        NetPolyvProvider.requestService.deleteNote(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())

    /**
     * 上传图片
     */
    fun upLoadImage(img_base64: ArrayList<String>): Single<BaseBean<LoadImageBean>> =
        NetPolyvProvider.requestImgService.upLoadImage(img_base64)
            .compose(IoMainTransformerFactory.createTransformer())


}
