/*
 * Wraps the community endpoints of the shared NetAppProvider.requestService: hot searches, post
 * search and paging, creating, editing, liking, collecting and deleting posts, comments and
 * reports, following users and themes, and searching courses and authors. Every method makes one
 * service call and composes SchedulerUtils.ioToMain() onto the returned Single. Callers receive a
 * BaseBean-wrapped result and handle subscription and errors themselves. The class holds no
 * fields, so instances are interchangeable and calls need no order among themselves.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.HotSearchBean
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.SearchBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Stateless. Each method forwards to requestService with ioToMain() applied.
 */
class CommunityApi {

    /**
     * 获取热门搜索关键词
     */
    fun getHotSearch(): Single<BaseBean<HotSearchBean>> {
        return NetAppProvider.requestService.getSearchKeywords().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取帖子
     */
    fun loadInvitations(key: String, page: Int, pageSize: Int): Single<BaseBean<InvitationBean>> {
        // key, page and pageSize go to searchPosts in the same order and unchanged, so the page
        // numbering is whatever the service expects.
        return NetAppProvider.requestService.searchPosts(key, page, pageSize).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取热门话题
     */
    fun loadHotTopics(key: String): Single<BaseBean<List<HotTopicList>>> {
        return NetAppProvider.requestService.searchPostThemes(key).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 提交帖子
     */
    fun submitInvitation(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.submitPost(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 修改帖子
     */
    fun submitInvitationEdit(requestBody: RequestBody): Single<BaseBean<Any>> {
        // This uses the same submitPost call as submitInvitation, so at this layer creating and
        // editing differ only in the contents of the requestBody the caller builds.
        return NetAppProvider.requestService.submitPost(requestBody).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 点赞帖子
     */
    fun submitInvitationLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Expects a prebuilt body; likePost below reaches the same addPostLike call but builds the
        // body itself from a post id.
        return NetAppProvider.requestService.addPostLike(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 删除帖子
     */
    fun submitInvitationDelete(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.deletePost(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 取消点赞帖子
     */
    fun cancelPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.cancelPostLike(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 收藏帖子
     */
    fun addPostCollect(post_id: String): Single<BaseBean<Any>> {
        // Collecting and uncollecting take the bare post_id string rather than a RequestBody and
        // pass it straight to the service.
        return NetAppProvider.requestService.addPostCollect(post_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 取消收藏帖子
     */
    fun deletePostCollect(post_id: String): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.deletePostCollect(post_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 关注/取消关注用户
     */
    fun addStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.addStudentAttention(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Counterpart of addStudentAttention, with its own cancel call; both take a body built by the
     * caller and return an untyped BaseBean<Any>.
     */
    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.cancelStudentAttention(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 关注/取消关注话题
     */
    fun addThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.addThemeAttention(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Cancelling a theme follow has its own service call rather than going through
     * addThemeAttention.
     */
    fun cancelThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.cancelThemeAttention(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取推荐课程
     */
    fun loadRecommendedProducts(requestBody: RequestBody): Single<BaseBean<ProductBean>> {
        // Recommended courses come from searchProducts with a body built by the caller, so any
        // filter fields live in that body rather than in parameters.
        return NetAppProvider.requestService.searchProducts(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取搜索课程列表
     */
    fun loadFreeCoursesByKey(key: String, page: Int, pageSize: Int): Single<BaseBean<FreeCourseBean>> {
        return NetAppProvider.requestService.searchFreeCoursesByKey(key, page, pageSize).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 点赞帖子
     */
    fun likePost(post_id: String): Single<BaseBean<Any>> {
        // Builds the body with JsonUtils.toJsonBody from a one-entry map keyed "post_id", so
        // callers need only the id.
        return NetAppProvider.requestService.addPostLike(JsonUtils.toJsonBody(mapOf("post_id" to post_id))).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取搜索作者列表
     */
    fun loadAuthorsByKey(key: String, page: Int, pageSize: Int): Single<BaseBean<AuthorBean>> {
        return NetAppProvider.requestService.searchPostStudents(key, page, pageSize).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 根据关键字搜索
     */
    fun searchAll(page: Int, pageSize: Int, search_key: String): Single<BaseBean<SearchBean>> {
        // Argument order here is page, pageSize, search_key, unlike the key-first search methods
        // above; it matches the order searchArticles takes.
        return NetAppProvider.requestService.searchArticles(page, pageSize, search_key).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 回复帖子
     */
    fun submitPostReply(requestBody: RequestBody): Single<BaseBean<InvitationComment>> {
        // Replies and comments (submitPostComment below) share submitComment and both return an
        // InvitationComment, so only the body decides which one is sent.
        return NetAppProvider.requestService.submitComment(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 评论帖子
     */
    fun submitPostComment(requestBody: RequestBody): Single<BaseBean<InvitationComment>> {
        return NetAppProvider.requestService.submitComment(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 删除帖子
     */
    fun deletePost(post_id: String): Single<BaseBean<Any>> {
        // Same one-field body as likePost, sent to deletePost; submitInvitationDelete reaches the
        // same call with a body built by the caller.
        return NetAppProvider.requestService.deletePost(JsonUtils.toJsonBody(mapOf("post_id" to post_id))).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取字典数据
     */
    fun getDictionaries(): Single<BaseBean<List<DictionaryBean>>> {
        // Despite the general name, the entries are fetched from getPostReportTypes.
        return NetAppProvider.requestService.getPostReportTypes().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 举报帖子/评论
     */
    fun submitPostReport(requestBody: RequestBody): Single<BaseBean<Any>> {
        // One call covers reports on both posts and comments, so the kind of target has to be
        // carried in the requestBody.
        return NetAppProvider.requestService.addPostReport(requestBody).compose(SchedulerUtils.ioToMain())
    }
}
