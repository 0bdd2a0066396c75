/*
 * Backs a list of posts with the actions a user can take on each entry: paging collected posts,
 * liking, following, reporting, deleting and uncollecting. Every method makes one requestService2
 * call, passes its argument through unchanged and returns the composed Single. Nothing is cached
 * or shared between calls, so callers own the ordering, for example liking a post and then
 * cancelling the like.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class InvitationListRepository {
    fun getCollectPosts(page: Int, pageSize: Int): Single<BaseBean<InvitationBean>> {
        // Page and pageSize are forwarded as given, with no check for zero or negative values.
        return NetAppProvider.requestService2.getCollectPosts(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through cancelStudentAttention. Each method here takes the name of the service call it
     * makes: cancelPostLike, addStudentAttention, deletePost, addPostReport, deletePostCollect and
     * addPostLike.
     */
    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun deletePost(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.deletePost(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostReport(requestBody: RequestBody): Single<BaseBean<Any>> {
        // The caller builds the RequestBody, and this class adds nothing to it.
        return NetAppProvider.requestService2.addPostReport(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same deletePostCollect call as InvitationRepository2.deletePostCollect.
     */
    fun deletePostCollect(postId: String): Single<BaseBean<Any>> {
        // Unlike the other actions here, this takes a bare postId instead of a RequestBody, so the
        // caller builds no body.
        return NetAppProvider.requestService2.deletePostCollect(postId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchDictionaryList(): Single<BaseBean<List<DictionaryBean>>> {
        // Reaches getPostReportTypes, the same call InvitationRepository2.fetchDictionaries makes,
        // and returns the whole list without filtering.
        return NetAppProvider.requestService2.getPostReportTypes()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
