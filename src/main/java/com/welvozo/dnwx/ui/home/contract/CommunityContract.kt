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

        fun onRefreshDone()          // 刷新完成

        fun onLikeSuccess() // 点赞成功
        fun onCommentSuccess() // 评论成功

        fun onCollectSuccess() // 收藏成功

        fun onDelete()

        fun onFollowSuccess() // 关注成功
        fun onUnfollow()

        fun onRetry()          // 重试

        fun freshEmpty()

        fun setLoadComplete()

        fun hideLoading()

        fun showLoadingDialog()

        /**
         * The author list may be null, unlike every other list callback in this view.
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

        fun showHistory(products: List<String>)

        fun showDictionary(products: List<DictionaryBean>)

        fun showError(
                msg: String,
                errorCode: Int
        )
    }

    /**
     * Paged requests take a nullable Int pagesize but a String page. Callers must therefore turn
     * the page number into text.
     */
    interface CommunityPresenter2 : BasePresenter2<CommunityView> {

        fun requestAuthorList(
                pagesize: Int?,
                page: String
        )

        fun requestAuthorDetail(author_id: String)

        /**
         * author_id is a full RequestBody, not a bare id. The same holds for submitComment and
         * submitInvitation.
         */
        fun followAuthor(author_id: RequestBody)

        fun submitComment(author_id: RequestBody)

        fun requestProductList(
                pagesize: Int?,
                page: String
        )

        fun requestFreeCourseList(
                pagesize: Int?,
                page: String
        )

        fun requestInvitationList(
                pagesize: Int?,
                page: String
        )

        fun submitInvitation(author_id: RequestBody)

        /**
         * Topics, search and hot topics all send keyword_total as a RequestBody, whereas
         * requestDictionary takes a plain String.
         */
        fun requestTopics(keyword_total: RequestBody)

        fun requestTopicDetail()

        fun requestDictionary(search_type: String)

        fun requestSearch(keyword_total: RequestBody)

        fun requestSearchList(
                pagesize: Int?,
                page: String
        )

        fun requestHotTopics(keyword_total: RequestBody)

        fun requestUserInfo()

        /**
         * Collecting and liking send a RequestBody. requestCancelCollect below takes post_id as a
         * plain String.
         */
        fun requestCollectPost(post_id: RequestBody)

        fun requestLikePost(post_id: RequestBody)

        fun requestCancelCollect(post_id: String)

    }

}
