/*
 * Drives a search screen by turning each view request into one CommunityApi call and routing the
 * reply back to the CommunityView. Every method follows the same order: checkViewAttached,
 * showLoading, subscribe, then dismissLoading and either a success callback or showError. Five
 * paged lists (all results, products, free courses, invitations, authors) each keep their own page
 * counter, so a null page continues from the last successful load. A first page is shown whole or
 * as empty, and any page with fewer than 20 items calls setLoadComplete. The remaining methods are
 * one-shot actions or lookups that only report success data or an error.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.home.contract.CommunityContract
import com.welvozo.dnwx.ui.home.api.CommunityApi

import okhttp3.RequestBody

/**
 * The view type is CommunityContract.CommunityView, and the contract implemented is
 * CommunityPresenter2. Every callback reaches the view through mRootView?., so if mRootView is
 * null when a response arrives, nothing is shown and no counter changes.
 */
class SearchPresenter : BasePresenter<CommunityContract.CommunityView>(), CommunityContract.CommunityPresenter2 {
    /**
     * Built on the first request and then shared by every method, so all calls go through one
     * CommunityApi instance.
     */
    private val model by lazy { CommunityApi() }
    // Page counters per search tab; each advances after a successful load.
    private var searchPage = 1
    /**
     * Unlike the other counters, productPage is not passed as an argument; it is written into the
     * JSON body built in requestProductList.
     */
    private var productPage = 1
    private var freeCoursePage = 1
    private var invitationPage = 1
    private var authorPage = 1
    /**
     * Paged search over all content types. A non-null page resets the counter; null reuses it, as
     * the existing example shows.
     */
    override fun requestSearchList(page: Int?, searchKey: String) {
        checkViewAttached()
        // Example: after two successful loads searchPage is 3, so requestSearchList(null, key)
        // fetches page 3. requestSearchList(1, key) starts over.
        searchPage = page ?: searchPage
        mRootView?.showLoading()
        // The 20 here must match the 20 in the end-of-list check below; otherwise a full page
        // could be taken as the last one, or the reverse.
        val subscription = model.searchAll(searchPage, 20, searchKey).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                // A reply that arrives but carries a non-zero code counts as a server-side
                // failure. It shows the server's msg and code and leaves searchPage unchanged, so
                // the same page is fetched again on retry.
                if (bean.code != 0) showError(
                    bean.msg, bean.code
                )
                else {
                    // The counter still holds the page that was requested, because it is only
                    // incremented further down. Page 1 gets the whole data object, or freshEmpty
                    // if the list is empty; later pages hand only the list to showSearchResults.
                    if (searchPage == 1) {
                        if (bean.data.list.isNotEmpty()) showSearch(bean.data) else freshEmpty()
                    } else {
                        showSearchResults(bean.data.list)
                    }

                    // Example: a reply of 13 items is fewer than 20, so loading is marked
                    // complete. A reply of exactly 20 is not, so one more request is made, and its
                    // 0 items then trigger setLoadComplete.
                    if (bean.data.list.size < 20) {
                        setLoadComplete()
                    }
                    // The counter advances only after a code-0 reply, even one that was empty, so
                    // a later null-page call asks for the next page.
                    searchPage++
                }

            }
        }, { ex ->
            mRootView?.apply {
                dismissLoading()
                // Transport or parsing failures come through this branch instead of bean.code.
                // Loading is dismissed here too, so neither outcome leaves it showing. The counter
                // is untouched, as in the error-code case.
                showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        // Every method passes its subscription to BasePresenter's addSubscription rather than
        // keeping it in a field.
        addSubscription(subscription)
    }

    /**
     * Free-course search with the same reset, append and completion rules, using its own
     * freeCoursePage counter.
     */
    override fun requestFreeCourseList(page: Int?, key: String) {
        checkViewAttached()
        freeCoursePage = page ?: freeCoursePage
        mRootView?.showLoading()
        // The key comes first here, unlike searchAll, which takes the page first. The paging rules
        // match requestSearchList.
        val subscription = model.loadFreeCoursesByKey(key, freeCoursePage, 20)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code != 0) showError(
                            bean.msg, bean.code
                        )
                        else {
                            // The first page goes to showFreeCourse; later pages go to
                            // showCommunityFreeCourses with the list only.
                            if (freeCoursePage == 1) {
                                if (bean.data.list.isNotEmpty()) showFreeCourse(bean.data) else freshEmpty()
                            } else {
                                showCommunityFreeCourses(bean.data.list)
                            }
                            if (bean.data.list.size < 20) {
                                setLoadComplete()
                            }
                            freeCoursePage++
                        }
                    }
                }, { throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.handle(throwable), ApiExceptionHandler.getErrorCode())
                    }
                })
        addSubscription(subscription)
    }

    /**
     * Product search is the only paged request whose page, key and limit travel in a JSON body
     * instead of as separate arguments.
     */
    override fun requestProductList(page: Int?, key: String) {
        checkViewAttached()
        productPage = page ?: productPage
        // The values are a String and two Ints, so the map holds mixed types before
        // JsonUtils.mapToJson serialises it. Example: key "tea" on the second page gives entries
        // key "tea", page 2 and limit 20.
        val map = hashMapOf(
            "key" to key, "page" to productPage, "limit" to 20
        )
        mRootView?.showLoading()
        val subscription = model.loadRecommendedProducts(JsonUtils.mapToJson(map)).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                // The success branch is the same as in the other lists: first page whole or
                // freshEmpty, later pages through showCommunityProducts, fewer than 20 items ends
                // loading, then productPage advances.
                if (bean.code != 0) showError(bean.msg, bean.code) else {
                    if (productPage == 1) {
                        if (bean.data.list.isNotEmpty()) showProduct(bean.data) else freshEmpty()
                    } else {
                        showCommunityProducts(bean.data.list)
                    }
                    if (bean.data.list.size < 20) {
                        setLoadComplete()
                    }
                    productPage++
                }
            }
        }, { ex ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscription)
    }

    /**
     * The caller builds the RequestBody; this method only forwards it. On success it calls
     * onUnfollowTopicSuccess with no data, so the view must update its own state.
     */
    override fun cancelFollowTopic(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscription = model.cancelThemeAttention(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onUnfollowTopicSuccess()
            }
        }, { ex ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscription)
    }

    /**
     * Author search is the only list that treats bean.data.list as nullable, through isNullOrEmpty
     * and a size defaulting to 0.
     */
    override fun requestAuthorList(page: Int?, key: String) {
        checkViewAttached()
        authorPage = page ?: authorPage
        mRootView?.showLoading()
        val subscription = model.loadAuthorsByKey(key, authorPage, 20)
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0) {
                        it.showError(bean.msg, bean.code)
                    } else {
                        if (authorPage == 1) {
                            // Example: a null list on page 1 calls freshEmpty. Its size counts as
                            // 0, which is fewer than 20, so setLoadComplete also runs, and
                            // authorPage still moves to 2.
                            if (bean.data.list.isNullOrEmpty()) {
                                it.freshEmpty()
                            } else {
                                it.showAuthor(bean.data)
                            }
                        } else {
                            it.showAuthors(bean.data.list)
                        }
                        if ((bean.data.list?.size ?: 0) < 20) {
                            it.setLoadComplete()
                        }
                        authorPage++
                    }
                }
            }, { ex ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(subscription)
    }

    /**
     * Hot topics for a key are not paged. There is no counter, and bean.data goes to showHotTopics
     * as it is.
     */
    override fun requestHotTopics(key: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscription = model.loadHotTopics(key)
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0) {
                        it.showError(bean.msg, bean.code)
                    } else {
                        it.showHotTopics(bean.data)
                    }
                }
            }, { ex ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(subscription)
    }

    /**
     * Removes a saved post by its id string. On success the view gets onCancelCollectSuccess and
     * no data.
     */
    override fun requestCancelCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.deletePostCollect(post_id).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onCancelCollectSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Invitation search follows the same paging rules with its own invitationPage counter: first
     * page through showInvitation or freshEmpty, later pages through showInvitations.
     */
    override fun requestInvitationList(page: Int?, key: String) {
        checkViewAttached()
        invitationPage = page ?: invitationPage
        mRootView?.showLoading()
        val subscribe = model.loadInvitations(key, invitationPage, 20).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(
                    bean.msg, bean.code
                )
                else {
                    if (invitationPage == 1) {
                        if (bean.data.list.isNotEmpty()) showInvitation(bean.data) else freshEmpty()
                    } else {
                        showInvitations(bean.data.list)
                    }
                    if (bean.data.list.size < 20) {
                        setLoadComplete()
                    }
                    invitationPage++

                }
            }
        }, { throwable ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(throwable), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Sends a report built by the caller and signals only success or error through
     * onReportSuccess.
     */
    override fun reportPost(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.submitPostReport(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onReportSuccess()
            }
        }, { throwable ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(throwable), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Withdraws a like using a caller-built body; the opposite call is likePost, which has a
     * separate success callback.
     */
    override fun cancelLikePost(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.cancelPostLike(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onCancelLikeSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * The opposite of requestCancelCollect: it takes the same post id string and calls
     * onCollectSuccess.
     */
    override fun requestCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.addPostCollect(post_id).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onCollectSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Follows a topic through addThemeAttention. Its success callback is onFollowSuccess, which is
     * separate from followUser's onFollowUserSuccess.
     */
    override fun followTopic(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.addThemeAttention(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onFollowSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Deletes a post through submitInvitationDelete, using a body prepared by the caller, and
     * calls onDeleteSuccess on code 0.
     */
    override fun deletePost(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.submitInvitationDelete(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onDeleteSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Likes a post through submitInvitationLike and reports only success through onLikeSuccess.
     */
    override fun likePost(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.submitInvitationLike(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onLikeSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Follows a user through addStudentAttention; it is paired with cancelFollowUser below.
     */
    override fun followUser(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.addStudentAttention(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onFollowUserSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Unfollows a user through cancelStudentAttention and calls onUnfollowUserSuccess on success.
     */
    override fun cancelFollowUser(request: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.cancelStudentAttention(request).subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else onUnfollowUserSuccess()
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Takes no key and is not paged. Only bean.data.keywords reaches the view, so other fields in
     * the reply are dropped here.
     */
    override fun requestHotSearch() {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.getHotSearch().subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else showHotSearch(bean.data.keywords)
            }
        }, { ex ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }

    /**
     * Report types are loaded from getDictionaries, and the whole bean.data is passed to
     * showDictionary.
     */
    override fun requestReportTypes() {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.getDictionaries().subscribe({ bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else showDictionary(bean.data)
            }
        }, { ex ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handle(ex), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(subscribe)
    }
}
