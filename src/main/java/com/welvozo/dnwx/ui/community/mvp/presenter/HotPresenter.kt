/*
 * Loads two independent pieces of the community view, a hot-topic list and the plate list, from
 * HotTopicRepository and passes each to CommunityPlateContract.View2. Both methods show loading,
 * subscribe to one repository call and register the subscription. A nonzero bean.code goes to
 * showError, and a thrown error is translated by ApiExceptionHandler. No paging or request
 * counting is kept, so each call reloads its list in full. If both run together, the first reply
 * to arrive dismisses loading while the other is still pending.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.ui.community.contract.CommunityPlateContract
import com.welvozo.dnwx.ui.community.api.HotTopicRepository

class HotPresenter : BasePresenter<CommunityPlateContract.View2>(), CommunityPlateContract.Presenter {
    private val model: HotTopicRepository by lazy { HotTopicRepository() }

    /**
     * This call loads hot topics and passes their list to showHotTopics. The plate list comes from
     * loadPlates below.
     */
    override fun loadHotTopics() {
        checkViewAttached()
        mRootView?.showLoading()
        // The arguments are fixed, so repeated calls ask the repository for the same slice each
        // time.
        val subscription = model.loadHotTopics(0, 1, 6).subscribe(
            { bean: BaseBean<HotTopicBean> ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // Only the list field of the bean is passed on.
                        showHotTopics(bean.data.list)
                    }
                }
            },
            { e: Throwable ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
                }
            }
        )
        addSubscription(subscription)
    }

    override fun loadPlates() {
        checkViewAttached()
        mRootView?.showLoading()

        // Takes no arguments. The reply's data is already a list of CommunityPlateBean.
        val subscription = model.loadCommunityPlates().subscribe(
            { bean: BaseBean<List<CommunityPlateBean>> ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // The whole data list goes to showPlates without filtering or paging.
                        showPlates(bean.data)
                    }
                }
            },
            { e: Throwable ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
                }
            }
        )
        addSubscription(subscription)
    }

}
