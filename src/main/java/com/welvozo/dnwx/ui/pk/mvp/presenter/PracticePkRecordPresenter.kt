/*
 * Pages through a subject's PK records twenty at a time via PkRecordModel, keeping the next page
 * number in pageIndex between calls.
 */
package com.welvozo.dnwx.ui.pk.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.pk.contract.PkRecordContract
import com.welvozo.dnwx.pk.model.PkRecordModel

class PracticePkRecordPresenter : BasePresenter<PkRecordContract.View2>(),PkRecordContract.Presenter {

    private val model by lazy { PkRecordModel() }

    /**
     * Holds the next page to request; it advances after each successful response, including empty
     * ones.
     */
    private var pageIndex = 1

    override fun requestPkRecords(subject_id: String, page: Int?) {
        checkViewAttached()
        // A null page continues from the stored index, so passing 1 restarts the list and passing
        // null loads the next page.
        pageIndex = page ?: pageIndex
        mRootView?.showLoading()
        val disposable = model.fetchPkRecords(subject_id, pageIndex, 20).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code != 0) showError(it.msg, it.code)
                else {
                    // the first page replaces the list, later pages are appended
                    when {
                        pageIndex == 1 -> {
                            when {
                                it.data.list.isNotEmpty() -> showPkRecords(it.data.list)
                                else -> freshEmpty()
                            }
                        }
                        else -> setLoadMore(it.data.list)
                    }
                    // A short page ends paging. With 20 and then 7 records, pages 1 and 2 are
                    // shown, then setLoadComplete runs and pageIndex becomes 3. An empty first
                    // page calls freshEmpty and also completes.
                    if (it.data.list.size < 20) setLoadComplete()
                    pageIndex++
                }
            }
        }, {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
            }
        })
        addSubscription(disposable)
    }
}
