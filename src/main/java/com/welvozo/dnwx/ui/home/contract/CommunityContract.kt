/*
 * Defines the community screen's contract: CommunityPresenter2 issues list, search, hot-topic,
 * hot-search and report-type requests plus follow, like, collect, delete and report actions.
 * CommunityView receives the matching list, single-object, success and error callbacks. Actions
 * come in do and undo pairs, each with its own success callback.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.AuthorList
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.FreeCourseList
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.SearchBean
import com.welvozo.dnwx.bean.SearchList
import okhttp3.RequestBody

/*
社区模块，其中的方法包括页面实例化后的刷新与加载更多，对数据的网络请求，UI对数据的处理与绑定
*/
interface CommunityContract {

    interface CommunityView : LoadingView {

        fun onLikeSuccess() // 点赞成功
        fun onCancelLikeSuccess()

        fun onCollectSuccess() // 收藏成功
        fun onCancelCollectSuccess()

        fun onDeleteSuccess()

        fun onReportSuccess()

        fun onFollowUserSuccess() // 关注成功
        fun onUnfollowUserSuccess()

        /**
         * onFollowSuccess answers a topic follow, while onFollowUserSuccess answers a user follow;
         * the naming differs from their cancel callbacks, onUnfollowTopicSuccess and
         * onUnfollowUserSuccess.
         */
        fun onFollowSuccess() // 关注话题成功
        fun onUnfollowTopicSuccess()

        fun freshEmpty()

        fun setLoadComplete()

        /**
         * showAuthors takes a nullable list, unlike the other list callbacks here, so an
         * implementation must handle null as well as an empty list.
         */
        fun showAuthors(products: List<AuthorList>?)

        fun showAuthor(author: AuthorBean)

        fun showSearchResults(searchList: List<SearchList>)

        fun showSearch(searchList: SearchBean)

        fun showCommunityProducts(products: List<ProductList>)

        fun showProduct(product: ProductBean)

        fun showCommunityFreeCourses(products: List<FreeCourseList>)

        fun showFreeCourse(course: FreeCourseBean)

        fun showInvitations(products: List<InvitationList>)

        fun showInvitation(invitations: InvitationBean)

        fun showHotTopics(products: List<HotTopicList>)

        fun showHotSearch(keywords: List<String>)

        fun showDictionary(products: List<DictionaryBean>)

        /**
         * showError carries an errorCode beside the message, as it does in every contract of this
         * package.
         */
        fun showError(
                msg: String,
                errorCode: Int
        )
    }

    /**
     * Paged requests take a nullable page: a number restarts at that page, null loads the next one.
     */
    interface CommunityPresenter2 : BasePresenter2<CommunityView> {

        fun requestAuthorList(page: Int?, key: String)

        fun requestProductList(page: Int?, key: String)

        fun requestFreeCourseList(page: Int?, key: String)

        fun requestInvitationList(page: Int?, key: String)

        fun requestSearchList(page: Int?, key: String)

        /**
         * requestHotTopics takes a key but no page, so it has none of the paging of the list
         * requests above.
         */
        fun requestHotTopics(key: String)

        fun requestHotSearch()

        fun requestReportTypes()

        fun followUser(body: RequestBody)

        fun cancelFollowUser(body: RequestBody)

        fun likePost(body: RequestBody)

        fun cancelLikePost(body: RequestBody)

        /**
         * requestCollect and requestCancelCollect take a plain post_id, while every other post,
         * user and topic action here takes a prepared RequestBody.
         */
        fun requestCollect(post_id: String)

        fun requestCancelCollect(post_id: String)

        fun deletePost(body: RequestBody)

        fun reportPost(body: RequestBody)

        fun followTopic(body: RequestBody)

        fun cancelFollowTopic(body: RequestBody)
    }

}
