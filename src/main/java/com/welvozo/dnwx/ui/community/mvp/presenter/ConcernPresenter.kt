/*
 * Sends community feed requests to a CommunityRepository and passes the results to an
 * InvitationListContract.View2. Every request method follows one pattern: check that the view is
 * attached, show loading, subscribe to a repository call, then dismiss loading when the reply
 * arrives. A nonzero code shows the server's msg, code 0 passes data or a status call to the view,
 * and a thrown error is turned into a message and code by ApiExceptionHandler. Three list loaders
 * keep their own page counters, and the followed-posts loader also numbers its calls so only the
 * newest reply changes the list.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.api.CommunityRepository
import com.welvozo.dnwx.ui.community.contract.InvitationListContract
import okhttp3.RequestBody

/**
 * mRootView, checkViewAttached and addSubscription come from BasePresenter; the presenter itself
 * holds only the repository and the paging state.
 */
class ConcernPresenter :BasePresenter<InvitationListContract.View2>(),InvitationListContract.Presenter{

    /**
     * Keeping the Lazy in its own field, with model delegating to it, means the repository is
     * built on the first access to model, from whichever request method runs first, not when the
     * presenter is constructed.
     */
    private val modelLazy = lazy { CommunityRepository() }

    private val model: CommunityRepository by modelLazy

    /**
     * Each list's page counter starts at 1, the same value requestFollowedPosts treats as the first
     * page that replaces the list.
     */
    private var invitationPage: Int = 1

    /**
     * authorPage and hotTopicPage advance only inside a successful reply, so after a failure the
     * next call with a null page asks for the same page again.
     */
    private var authorPage: Int = 1

    private var hotTopicPage: Int = 1

    // Counts requestFollowedPosts calls so only the reply to the newest one updates the list.
    private var invitationRequest: Int = 0

    override fun requestLike(requestBody: RequestBody) {
        // checkViewAttached runs before any work, but every later view call still goes through
        // mRootView?, so a view that detaches before the reply arrives gets nothing and no state
        // changes.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addPostLike(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                // Only code 0 counts as success; any other code is shown to the user with the
                // server's own msg, and the success branch is skipped.
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showRetry()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                // A thrown error arrives here instead of in the success callback; loading is
                // dismissed first, so the spinner never outlives the request whichever way it
                // ends.
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        // The subscription is handed to BasePresenter, which then holds it alongside the
        // presenter's other requests.
        addSubscription(disposable)
    }

    /**
     * Same flow as requestLike, posting the report body through addPostReport; on success the view
     * gets only stopRefreshing.
     */
    override fun requestReport(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addPostReport(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.stopRefreshing()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestLike, sending the body to deletePost; no list or page state is touched
     * here on success.
     */
    override fun requestDeletePost(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.deletePost(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showLoadMoreFailed()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestLike, using addThemeAttention to follow a topic.
     */
    override fun requestTopicFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addThemeAttention(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showNoMore()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestLike, using cancelThemeAttention to undo a topic follow.
     */
    override fun requestCancelTopicFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelThemeAttention(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.hideLoadMore()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    override fun requestFollowedPosts(page: Int?) {
        checkViewAttached()
        // A null page keeps the stored page, so repeated calls walk forward; passing 1 restarts
        // from the first page. After page 1 succeeds, requestFollowedPosts(null) asks for page 2.
        invitationPage = page ?: invitationPage
        // The incremented counter is captured so the success callback can compare it with the
        // current value. If requestFollowedPosts is called again before this reply arrives, the
        // numbers differ and this reply's list is dropped. Example: calls A and B get request 1
        // and 2; if A answers last, 1 != 2 and A is ignored.
        val request = ++invitationRequest
        mRootView?.showLoading()
        // The page size is fixed at 20 here, and the end-of-list check below uses the same 20.
        val disposable = model.loadInvitations(invitationPage, 20).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else if (request == invitationRequest) {
                    // the first page replaces the list, later pages are appended
                    if (invitationPage == 1) {
                        // isNullOrEmpty treats a missing list like an empty one, so the first page
                        // shows the empty state instead of an empty list.
                        if (bean.data.list.isNullOrEmpty()) view.freshEmpty()
                        else view.showInvitations(bean.data.list)
                    } else view.setLoadMore(bean.data.list)
                    // A page shorter than the 20 requested means no later page exists. For
                    // example, 13 items on page 3 marks loading complete.
                    if (bean.data.list.size < 20) view.setLoadComplete()
                    // The counter moves on only after a reply that matched the newest call, so a
                    // page that failed is asked for again by the next null call.
                    invitationPage += 1
                }
            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Takes a bare post id instead of a RequestBody and passes it straight to deletePostCollect.
     */
    override fun requestCancelCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.deletePostCollect(post_id).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showLoadMoreEnd()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * The page size comes from the caller, so the loaded count depends on what each caller passes.
     */
    override fun requestRecommendAuthors(page: Int?, pageSize: Int) {
        checkViewAttached()
        // Same paging rule as requestFollowedPosts: null resumes from the stored page and a number
        // overrides it. The page size comes from the caller, and no end-of-list check is made
        // here.
        authorPage = page ?: authorPage
        mRootView?.showLoading()
        val disposable = model.loadAuthors(authorPage, pageSize).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showAuthor(bean.data)
                    // Incremented only on success: with page null, after pages 1 and 2 have
                    // loaded, the next call asks for page 3.
                    authorPage++
                }
            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    override fun requestHotTopics(page: Int?, pageSize: Int) {
        checkViewAttached()
        // Same null-or-override page rule as the other two loaders: null keeps hotTopicPage and a
        // number replaces it.
        hotTopicPage = page ?: hotTopicPage
        mRootView?.showLoading()
        // The first argument is a fixed 1 on every call; only the second, the stored page, and the
        // caller's page size vary.
        val disposable = model.loadHotTopics(1, hotTopicPage, pageSize).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showHotTopic(bean.data)
                    // The page advances only after showHotTopic has received the data, never on an
                    // error or a nonzero code.
                    hotTopicPage++
                }
            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestLike, sending the body to cancelPostLike to undo a like.
     */
    override fun requestCancelLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelPostLike(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.hideRefresh()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestLike, using addStudentAttention to follow a user.
     */
    override fun requestFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addStudentAttention(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showProgress()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    override fun requestReportTypes() {
        checkViewAttached()
        mRootView?.showLoading()
        // loadDictionaries takes no arguments and no page state, so repeated calls always fetch
        // the same list of report types for showDictionaries.
        val disposable = model.loadDictionaries().subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.showDictionaries(bean.data)
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Like requestCancelCollect, takes a bare post id, here passed to addPostCollect.
     */
    override fun requestCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addPostCollect(post_id).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.hideEmptyView()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestLike, using cancelStudentAttention to undo requestFollow.
     */
    override fun requestCancelFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelStudentAttention(requestBody).subscribe({ bean ->
            mRootView?.let { view ->
                view.dismissLoading()
                if (bean.code != 0) {
                    view.showError(bean.msg, bean.code)
                } else {
                    view.hideProgress()
                }

            }
        }, { e ->
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(
                    ApiExceptionHandler.message(e),
                    ApiExceptionHandler.code()
                )
            }
        })
        addSubscription(disposable)
    }


}
