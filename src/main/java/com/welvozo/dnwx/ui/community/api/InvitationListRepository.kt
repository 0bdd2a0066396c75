package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class InvitationListRepository {
    /**
     * page and pageSize go to the service unchanged; no range check is made here.
     */
    fun fetchInvitationPage(page: Int, pageSize: Int): i0<BaseBean<InvitationBean>> {
        return NetAppProvider.requestService2.getInvitationPage(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through submitEdit. Each submit method here reuses another service call: edit uses
     * postInvitation, share uses submitLike, hide uses submitDelete, and reply uses
     * submitFeedback.
     */
    fun submitInvitationLike(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitEdit(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationEdit(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.postInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationReport(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitReport(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationShare(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitLike(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationHide(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitDelete(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same deletePost call as InvitationRepository2.deletePost.
     */
    fun deleteInvitationById(postId: String): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.deletePost(postId)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationReply(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitFeedback(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as InvitationRepository2.fetchDictionaries.
     */
    fun fetchDictionaryList(): i0<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.requestService2.getDictionaries()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
