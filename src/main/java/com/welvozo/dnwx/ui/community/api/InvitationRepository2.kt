package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class InvitationRepository2 {
    /**
     * The postId goes to the service unchanged, with no empty check here.
     */
    fun fetchInvitationDetail(postId: String): i0<BaseBean<InvitationList>> {
        return NetAppProvider.requestService2.getInvitationDetail(postId)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Passes the body to sendInvitationComment, the same call CommentRepository2.fetchComment
     * makes.
     */
    fun fetchInvitationComment(requestBody: RequestBody): i0<BaseBean<InvitationComment>> {
        return NetAppProvider.requestService2.sendInvitationComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * deletePost and deleteInvitation take the same postId but reach different service calls.
     * InvitationListRepository.deleteInvitationById also uses deletePost.
     */
    fun deletePost(postId: String): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.deletePost(postId)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun deleteInvitation(postId: String): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.deleteInvitation(postId)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as InvitationListRepository.fetchDictionaryList.
     */
    fun fetchDictionaries(): i0<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.requestService2.getDictionaries()
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun postInvitation(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.postInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * submitEdit is also called by PostAuthorRepository, AuthorRepository2 and
     * InvitationListRepository, so a change to its body format reaches all of them.
     */
    fun submitEdit(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitEdit(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitReport(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitReport(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitFeedback(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitFeedback(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitDelete(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitDelete(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitLike(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitLike(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
