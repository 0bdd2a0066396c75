/*
 * Presenter for the intellect practice screens. Each request method shows loading on the attached
 * view and calls one IntellectPracticeRepository method. It then reports back on the view, where a
 * nonzero response code or a thrown error both end in showError. Only requestPracticeTypes is
 * paged: it keeps pageIndex across calls, so a refresh followed by load-more calls walks the pages
 * in order. The two subject-list requests build a JSON body from a map and both deliver to
 * showSubjectList.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.practice.contract.IntellectPracticeContract
import com.welvozo.dnwx.repository.IntellectPracticeRepository
import java.util.HashMap

class IntellectPracticePresenter: BasePresenter<IntellectPracticeContract.View2>(),
    IntellectPracticeContract.Presenter{

    private val model by lazy { IntellectPracticeRepository() }

    /**
     * Next page requestPracticeTypes will fetch; it is advanced only after a successful response,
     * so a failed page is requested again on the next load-more call.
     */
    private var pageIndex = 1

    /**
     * 获取题型类
     */
    override fun requestPracticeTypes(page: Int?, subjectId: String, topicCategoryType: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // A null page continues from the stored pageIndex, and passing 1 restarts. Example: a
        // refresh with page 1 fetches page 1 and leaves pageIndex at 2, then a null call fetches
        // page 2.
        pageIndex = page ?: pageIndex
        // Page size is fixed at 20, and the same 20 is the threshold below which paging is treated
        // as finished.
        addSubscription(model.loadIntellectPractice(pageIndex, 20, subjectId , topicCategoryType)
            .subscribe(
                { t->
                    mRootView?.run {
                        // If mRootView is null when the response arrives, nothing in this block
                        // runs. Otherwise loading is dismissed before either branch.
                        dismissLoading()
                        // A nonzero code goes straight to showError with the server's msg, and
                        // pageIndex stays unchanged.
                        if (t.code!= 0){
                            showError(t.msg, t.code)
                        }else{
                            //当前页面为第一页 下拉刷新处理
                            if (pageIndex == 1) {
                                //加载首页回调
                                showIntellectPractice(t.data)
                                // An empty first page still reaches showIntellectPractice first
                                // and then the empty state; later pages never call freshEmpty.
                                if (t.data.list.isNullOrEmpty()){
                                    //处理空页面
                                   freshEmpty()
                                }
                            }else{
                                //加载更多回调
                                setLoadMore(t.data.list)
                            }
                            //完成加载
                            if (t.data.list.size < 20) {
                                // A short page ends paging: 20 items leave load-more open, while 7
                                // or 0 items stop it. A full last page is only closed off by the
                                // empty page after it.
                                setLoadComplete()
                            }
                            pageIndex ++
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so getApiException(it) runs
                        // before the argument-less getCode() is read.
                        showError(ApiExceptionHandler.getApiException(it), ApiExceptionHandler.getCode())
                    }
                }
            ))
    }

    /**
     * 查询试题子类型 和做题状态
     */
    override fun requestPracticeStatus(
        topicCategoryType: String,
        pointId: String,
        subjectId: String,
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.loadPracticeTypes(topicCategoryType, pointId, subjectId)
            .subscribe(
                { t->
                    mRootView?.run {
                        dismissLoading()
                        if (t.code!= 0){
                            showError(t.msg, t.code)
                        }else{
                            showPracticeTypes(t.data)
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
     * 根据试题类别获取试题列表
     */
    override fun requestIntellectPracticeByType(
        pointId: String,
        topicCategoryType: String,
        categoryValues: List<String>,
        subjectId: String,
        plate: String,
        modelType: Int
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        //构造参数
        val params: HashMap<String, Any> = HashMap()
        // Always the first page with limit 999, so the whole list is requested at once and
        // pageIndex is neither read nor changed.
        params["page"] = 1
        params["limit"] = 999
        params["point_id"] = pointId
        params["topic_category_type"] = topicCategoryType
        params["category_values"] = categoryValues
        params["subject_id"] = subjectId
        params["plate"] = plate
        params["model_type"] = modelType
        // The map becomes a JSON request body for loadSubjectListByBody, and the result reaches
        // the same showSubjectList as requestIntellectPractice.
        addSubscription(model.loadSubjectListByBody( JsonUtils.getJsonBody(params))
            .subscribe(
                { t->
                    mRootView?.run {
                            dismissLoading()
                            if (t.code!= 0){
                                showError(t.msg, t.code)
                            }else{
                                showSubjectList(t.data)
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
     * 获取对应的题目
     */
    override fun requestIntellectPractice(
        pointId: String,
        topicCategoryType: String,
        categoryValues: List<String>,
        subjectId: String,
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        //构造参数
        val params: HashMap<String, Any> = HashMap()
        params["page"] = 1
        params["limit"] = 999
        params["point_id"] = pointId
        params["topic_category_type"] = topicCategoryType
        params["category_values"] = categoryValues
        params["subject_id"] = subjectId
        // Same body as the by-type request without plate and model_type, sent through
        // loadSubjectListByRequest instead.
        addSubscription(model.loadSubjectListByRequest( JsonUtils.getJsonBody(params))
            .subscribe(
                { t->
                    mRootView?.run {
                        dismissLoading()
                        if (t.code!= 0){
                            showError(t.msg, t.code)
                        }else{
                            showSubjectList(t.data)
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
