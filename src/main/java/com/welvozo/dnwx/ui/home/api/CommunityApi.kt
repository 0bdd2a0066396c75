package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.scheduler.SchedulerUtils
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.HotSearchBean
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.SearchBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Stateless. Each method forwards to requestService with ioToMain() applied. Some actions exist
 * twice in different forms, as noted below.
 */
class CommunityApi {

    /**
     * 获取热门搜索关键词
     */
    fun getHotSearch(): Single<BaseBean<HotSearchBean>> {
        return NetAppProvider.requestService.getHotSearch().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取帖子
     */
    fun loadInvitations(key: String, page: Int, pageSize: Int): Single<BaseBean<InvitationBean>> {
        // key, page and pageSize are positional. page and pageSize share a type, so keep them
        // aligned with the service signature.
        return NetAppProvider.requestService.loadInvitations(key, page, pageSize).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取热门话题
     */
    fun loadHotTopics(key: String): Single<BaseBean<List<HotTopicList>>> {
        return NetAppProvider.requestService.loadHotTopics(key).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 提交帖子
     */
    fun submitInvitation(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitInvitation(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 修改帖子
     */
    fun submitInvitationEdit(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitInvitationEdit(requestBody).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 点赞帖子
     */
    fun submitInvitationLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitInvitationLike(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 删除帖子
     */
    fun submitInvitationDelete(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitInvitationDelete(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 收藏帖子
     */
    fun submitInvitationFavorite(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitInvitationFavorite(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取推荐课程
     */
    fun loadRecommendedProducts(requestBody: RequestBody): Single<BaseBean<ProductBean>> {
        // Returns ProductBean, the same payload type as CourseApi.loadProduct.
        return NetAppProvider.requestService.loadRecommendedProducts(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取搜索课程列表
     */
    fun loadFreeCoursesByKey(key: String, page: Int, pageSize: Int): Single<BaseBean<FreeCourseBean>> {
        // Returns FreeCourseBean, the same payload type as CourseApi.loadFreeCourses.
        return NetAppProvider.requestService.loadFreeCoursesByKey(key, page, pageSize).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 点赞帖子
     */
    fun likePost(post_id: String): Single<BaseBean<Any>> {
        // Liking exists twice. This takes a bare post_id, while submitInvitationLike sends a
        // RequestBody, and they call different service methods.
        return NetAppProvider.requestService.likePost(post_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取搜索作者列表
     */
    fun loadAuthorsByKey(key: String, page: Int, pageSize: Int): Single<BaseBean<AuthorBean>> {
        return NetAppProvider.requestService.loadAuthorsByKey(key, page, pageSize).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 根据关键字搜索
     */
    fun searchAll(page: Int, pageSize: Int, search_key: String): Single<BaseBean<SearchBean>> {
        // Parameter order differs from the other search calls here: paging comes first and the key
        // last. page and pageSize are both Int, so a swap compiles silently.
        return NetAppProvider.requestService.searchAll(page, pageSize, search_key).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 回复帖子
     */
    fun submitPostReply(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitPostReply(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 评论帖子
     */
    fun submitPostComment(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitPostComment(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 删除帖子
     */
    fun deletePost(post_id: String): Single<BaseBean<Any>> {
        // Deleting has the same pairing. deletePost takes a post_id and submitInvitationDelete
        // takes a RequestBody, each calling its own service method.
        return NetAppProvider.requestService.deletePost(post_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取字典数据
     */
    fun getDictionaries(): Single<BaseBean<List<DictionaryBean>>> {
        return NetAppProvider.requestService.getDictionaries().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 举报帖子/评论
     */
    fun submitPostReport(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitPostReport(requestBody).compose(SchedulerUtils.ioToMain())
    }
}
