/*
 * Presenter for the favorites screens, running three independent requests against
 * PracticeCollectRepository. Each one shows loading, subscribes to one repository call and
 * dismisses loading when a result or error arrives. A zero-code response goes to its own view
 * callback: the favorite list, the favorite detail or the favorite subjects. Any other result goes
 * to showError. The methods share nothing but the lazily built repository, so they can be called
 * in any order.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeFavoriteContract
import com.welvozo.dnwx.repository.PracticeCollectRepository

class PracticeCollectPresenter: BasePresenter<PracticeFavoriteContract.View2>(), PracticeFavoriteContract.Presenter {

    private val model by lazy { PracticeCollectRepository() }

    /**
     * 获取收藏列表分页结构
     */
    override fun requestFavoritesPage(subjectId: String, plate: String, modelType: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Always page 1 with limit 999, so the full list arrives in one response; subjectId, plate
        // and modelType are passed through unchanged.
        addSubscription(model.loadPracticeCollectList(1, 999, subjectId, plate, modelType)
            .subscribe(
                { t->
                    mRootView?.run {
                        dismissLoading()
                        if (t.code!= 0){
                            showError(t.msg, t.code)
                        }else{
                            showFavoriteList(t.data)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.getApiException(it), ApiExceptionHandler.getCode())
                    }
                }
            ))
    }


    /**
     * 查询收藏列表状态
     */
    override fun requestFavoriteStatus(subjectId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Keyed by subjectId alone with no paging arguments, and the data goes to
        // showFavoriteDetail.
        addSubscription(model.loadPracticeCollect(subjectId)
            .subscribe(
                { t->
                    mRootView?.run {
                        dismissLoading()
                        if (t.code!= 0){
                            showError(t.msg, t.code)
                        }else{
                            showFavoriteDetail(t.data)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.getApiException(it), ApiExceptionHandler.getCode())
                    }
                }
            ))

    }

    /**
     * 获取对应的收藏题目
     */
    override fun requestFavorites(subjectId: String, plate: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Same page 1 and limit 999 as requestFavoritesPage but without modelType, using the
        // plate-specific repository call.
        addSubscription(model.loadPracticeCollectByPlate(1, 999, subjectId, plate)
            .subscribe(
                { t->
                    mRootView?.run {
                        dismissLoading()
                        if (t.code!= 0){
                            showError(t.msg, t.code)
                        }else{
                            showFavoriteSubjects(t.data)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.getApiException(it), ApiExceptionHandler.getCode())
                    }
                }
            ))

    }

}
