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
    /**
     * The postId goes to the service unchanged, with no empty check here.
     */
    fun fetchInvitationDetail(postId: String): Single<BaseBean<InvitationList>> {
        return NetAppProvider.requestService2.getPostInfo(postId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Passes the body to submitComment, the same call CommentRepository2.fetchComment
     * makes.
     */
    fun fetchInvitationComment(requestBody: RequestBody): Single<BaseBean<InvitationComment>> {
        return NetAppProvider.requestService2.submitComment(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * deletePost and deleteInvitation take the same postId but reach different service calls.
     * InvitationListRepository.deleteInvitationById also uses deletePost.
     */
    fun deletePost(postId: String): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.deletePostCollect(postId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun deleteInvitation(postId: String): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addPostCollect(postId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as InvitationListRepository.fetchDictionaryList.
     */
    fun fetchDictionaries(): Single<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.requestService2.getPostReportTypes()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun postInvitation(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * cancelStudentAttention is also called by PostAuthorRepository, AuthorRepository2 and
     * InvitationListRepository, so a change to its body format reaches all of them.
     */
    fun submitEdit(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitReport(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitFeedback(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitDelete(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addPostReport(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.deletePost(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
