package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Holds no state. Every method gets the service from NetAppProvider per call and forwards its
 * arguments unchanged.
 */
class CommunityRepository {
    /**
     * page and size are passed as given with no range check, so their base and limits are whatever
     * getInvitationList expects.
     */
    fun loadInvitations(page: Int, size: Int): i0<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getInvitationList(page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun loadAuthors(page: Int, size: Int): i0<BaseBean<AuthorBean>> {
        return NetAppProvider.getRequestService2()
            .getAuthorList(page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitation(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unfollowUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The request body is built by the caller and sent unchanged. The same applies to the other
     * body-taking methods here.
     */
    fun submitReport(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .reportInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitVote(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .voteInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitLike(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .followUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitCollect(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .collectInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitComment(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .commentInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * type is forwarded unchecked. This is the same request as HotTopicRepository.loadHotTopics,
     * so keep both in step.
     */
    fun loadHotTopics(page: Int, size: Int, type: Int): i0<BaseBean<HotTopicBean>> {
        return NetAppProvider.getRequestService2()
            .getHotTopicList(page, size, type)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * post_id is sent as-is. An empty id is not rejected here.
     */
    fun unlikeInvitation(post_id: String): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unlikeInvitation(post_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as InvitationRepository.likeInvitation. Keep both in step if the signature
     * changes.
     */
    fun likeInvitation(post_id: String): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .likeInvitation(post_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun removeInvitation(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deleteInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun replyInvitation(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .replyInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as InvitationRepository.loadDictionaries. The payload is a list, not a single
     * bean.
     */
    fun loadDictionaries(): i0<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.getRequestService2()
            .getDictionaryList()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
