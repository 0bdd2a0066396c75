/*
 * Gathers the requests behind the community feed. These cover paged posts, recommended authors and
 * hot themes, report types, and the write actions for following students and themes and for
 * liking, collecting, reporting and deleting posts. Every method is a one-step pass-through: it
 * takes the service from NetAppProvider.getRequestService2(), calls one request with its arguments
 * unchanged, and composes the IoMainTransformerFactory transformer onto the Single. The class has
 * no fields, so its calls need no set order and any instance serves as well as another.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CommunityRepository {
    /**
     * page and size are passed as given with no range check, so their base and limits are whatever
     * getAttentionPosts expects.
     */
    fun loadInvitations(page: Int, size: Int): Single<BaseBean<InvitationBean>> {
        return NetAppProvider.getRequestService2()
            .getAttentionPosts(page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Paged like loadInvitations, with page and size forwarded unchecked to getRecommendAuthors.
     */
    fun loadAuthors(page: Int, size: Int): Single<BaseBean<AuthorBean>> {
        return NetAppProvider.getRequestService2()
            .getRecommendAuthors(page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Sends the same cancelStudentAttention request as the methods of that name in the other
     * repositories of this package.
     */
    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Likes are sent as a caller-built RequestBody. Collects (addPostCollect and deletePostCollect
     * below) pass only the post_id string.
     */
    fun cancelPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .cancelPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addThemeAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun deletePost(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deletePost(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostReport(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addPostReport(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Issues the same getHotThemes request as HotTopicRepository.loadHotTopics. The type value is
     * forwarded unchecked along with page and size.
     */
    fun loadHotTopics(type: Int, page: Int, size: Int): Single<BaseBean<HotTopicBean>> {
        return NetAppProvider.getRequestService2()
            .getHotThemes(type, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes the post id directly rather than a RequestBody, so the caller does not build a body
     * for collects.
     */
    fun deletePostCollect(post_id: String): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deletePostCollect(post_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same request as InvitationRepository.addPostCollect. Keep both in step if the signature
     * changes.
     */
    fun addPostCollect(post_id: String): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addPostCollect(post_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .cancelThemeAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The request made is getPostReportTypes, which emits a list of DictionaryBean.
     * InvitationRepository.loadDictionaries makes the identical call.
     */
    fun loadDictionaries(): Single<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.getRequestService2()
            .getPostReportTypes()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
