/*
 * Gathers the calls a single post's detail view can need: loading the post, commenting,
 * collecting, liking, following the author, reporting and deleting. Each method forwards its
 * argument to one requestService2 call and returns the composed Single, keeping no state. Toggles
 * such as addPostLike and cancelPostLike are therefore independent requests whose order the caller
 * controls. Most actions take a prebuilt RequestBody. The detail fetch and the two collect calls
 * take a postId string, and fetchDictionaries takes nothing.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class InvitationRepository2 {
    fun fetchInvitationDetail(postId: String): Single<BaseBean<InvitationList>> {
        // One postId yields a single BaseBean<InvitationList> from getPostInfo.
        return NetAppProvider.requestService2.getPostInfo(postId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Passes the body to submitComment, the same call CommentRepository2.submitComment
     * makes.
     */
    fun submitComment(requestBody: RequestBody): Single<BaseBean<InvitationComment>> {
        return NetAppProvider.requestService2.submitComment(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * deletePostCollect and addPostCollect take the same postId but reach different service
     * calls. InvitationListRepository.deletePostCollect makes the same call.
     */
    fun deletePostCollect(postId: String): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.deletePostCollect(postId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostCollect(postId: String): Single<BaseBean<Any>> {
        // Of the repositories here, only this one reaches addPostCollect. InvitationListRepository
        // can uncollect a post but not collect it.
        return NetAppProvider.requestService2.addPostCollect(postId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchDictionaries(): Single<BaseBean<List<DictionaryBean>>> {
        // Same getPostReportTypes call as InvitationListRepository.fetchDictionaryList, returned
        // unfiltered.
        return NetAppProvider.requestService2.getPostReportTypes()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        // LikeRepository and InvitationListRepository make this same cancelPostLike call, so a
        // change to its body format affects all three.
        return NetAppProvider.requestService2.cancelPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * cancelStudentAttention is also called by PostAuthorRepository, AuthorRepository2 and
     * InvitationListRepository, so a change to its body format reaches all of them.
     */
    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        // PostAuthorRepository and InvitationListRepository share this addStudentAttention call.
        return NetAppProvider.requestService2.addStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostReport(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addPostReport(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun deletePost(requestBody: RequestBody): Single<BaseBean<Any>> {
        // InvitationListRepository.deletePost makes the same call, and the RequestBody is passed
        // through untouched.
        return NetAppProvider.requestService2.deletePost(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
