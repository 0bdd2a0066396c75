package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Holds no state. Arguments go to the service unchanged, with no validation here.
 */
class InvitationRepository {
    fun loadPlateInvitations(plate_id: String, page: Int, size: Int): i0<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getPlateInvitationList(plate_id, page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * This takes the same arguments as loadPlateInvitations but calls getPlateThemeInvitationList,
     * so the two are not interchangeable.
     */
    fun loadThemeInvitations(plate_id: String, page: Int, size: Int): i0<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getPlateThemeInvitationList(plate_id, page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same argument shape as loadThemeTopics, but a different request (getThemeInvitationList), so
     * do not swap the two.
     */
    fun loadThemeFeed(theme_id: String, page: Int, size: Int): i0<BaseBean<InvitationBean>> =
        NetAppProvider.getRequestService2().getThemeInvitationList(theme_id,page,size).a(
            IoMainTransformerFactory.createTransformer())

    fun loadThemeTopics(theme_id: String, page: Int, size: Int): i0<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getThemeTopicList(theme_id, page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * keyword may be null and is not trimmed or checked for empty before it is sent.
     */
    fun loadSearchInvitations(
        keyword: String?,
        page: Int,
        size: Int
    ): i0<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .searchInvitationList(keyword, page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationUpdate(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .commentInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as CommunityRepository.likeInvitation.
     */
    fun likeInvitation(post_id: String): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .likeInvitation(post_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun unlikeInvitation(post_id: String): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unlikeInvitation(post_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationReport(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .reportInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationVote(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .followUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitInvitationCollect(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .collectInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun removeInvitation(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .replyInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun replyInvitation(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unfollowUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * order is forwarded unchecked. This method uses getPlateInvitationPage, unlike
     * loadPlateInvitations.
     */
    fun loadPlateInvitationsPaged(
        plate_id: String,
        page: Int,
        size: Int,
        order: Int
    ): i0<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getPlateInvitationPage(plate_id, page, size, order)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Duplicates CommunityRepository.loadDictionaries.
     */
    fun loadDictionaries(): i0<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.getRequestService2()
            .getDictionaryList()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
