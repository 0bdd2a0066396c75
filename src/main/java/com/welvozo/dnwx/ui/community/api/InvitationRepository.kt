/*
 * Lists posts and acts on them. It offers several paged post feeds keyed by plate, theme or search
 * keyword, fetches report types, and sends the like, collect, follow, report and delete actions.
 * Each method gets the service from NetAppProvider.getRequestService2(), calls one request with
 * its arguments unchanged, and composes the IoMainTransformerFactory transformer onto the returned
 * Single. Feed loaders that share a parameter list still call different requests, so they must be
 * chosen by request, not by signature. The class keeps no state.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class InvitationRepository {
    /**
     * Sends getNewPosts with plate_id, page and size untouched. loadPlateInvitationsPaged is the
     * variant that also takes an order value.
     */
    fun loadPlateInvitations(plate_id: String, page: Int, size: Int): Single<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getNewPosts(plate_id, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * This takes the same arguments as loadPlateInvitations but calls getHotPosts,
     * so the two are not interchangeable.
     */
    fun loadThemeInvitations(plate_id: String, page: Int, size: Int): Single<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getHotPosts(plate_id, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same argument shape as loadThemeTopics, but a different request (getThemeHotPosts), so
     * do not swap the two.
     */
    fun loadThemeFeed(theme_id: String, page: Int, size: Int): Single<BaseBean<InvitationBean>> =
        NetAppProvider.getRequestService2().getThemeHotPosts(theme_id,page,size).compose(
            IoMainTransformerFactory.createTransformer())

    fun loadThemeTopics(theme_id: String, page: Int, size: Int): Single<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getThemeNewPosts(theme_id, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * keyword is nullable and is passed unchecked to getStudentPosts, so that request decides what
     * a null keyword means.
     */
    fun loadSearchInvitations(
        keyword: String?,
        page: Int,
        size: Int
    ): Single<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getStudentPosts(keyword, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Each write method from here down forwards a caller-built RequestBody or a post_id, matching
     * the methods of the same name in CommunityRepository.
     */
    fun addPostReport(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addPostReport(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as CommunityRepository.addPostCollect.
     */
    fun addPostCollect(post_id: String): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addPostCollect(post_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Counterpart of addPostCollect, also keyed only by post_id.
     */
    fun deletePostCollect(post_id: String): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deletePostCollect(post_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .cancelPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Removes a post through the same deletePost request that CommunityRepository.deletePost uses.
     */
    fun deletePost(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deletePost(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * order is forwarded unchecked. This method uses getPlatePosts, unlike
     * loadPlateInvitations.
     */
    fun loadPlateInvitationsPaged(
        plate_id: String,
        order: Int,
        page: Int,
        size: Int
    ): Single<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getPlatePosts(plate_id, order, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Emits the report types from getPostReportTypes as DictionaryBean items.
     * CommunityRepository.loadDictionaries issues the identical call.
     */
    fun loadDictionaries(): Single<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.getRequestService2()
            .getPostReportTypes()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
