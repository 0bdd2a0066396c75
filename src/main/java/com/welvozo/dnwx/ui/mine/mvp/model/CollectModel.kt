/*
 * Gathers every call the combined collections screen in CollectContract needs: articles by page
 * and pageSize, courses by RequestBody, a node-id course detail, and a batch cancel for each kind.
 * Each method passes straight through to requestService2 with IoMainTransformerFactory's
 * transformer, and the same endpoints also back CollectInformationModel and CollectCourseModel.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.bean.CollectInformationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CollectModel {

    /**
     * page is a plain Int here while CollectContract.Presenter takes Int?, so the presenter must
     * resolve a null page before calling.
     */
    fun getCollectInformation(page: Int, pageSize: Int): Single<BaseBean<CollectInformationBean>> {
        return NetAppProvider.requestService2.getMyCollectArticleList(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getCollectCourses(body: RequestBody): Single<BaseBean<List<CollectCourseBean>>> {
        return NetAppProvider.requestService2.getStudentCollections(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.requestService2.getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelCollectArticles(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.batchCancelCollectArticle(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelCollectCourses(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.batchCancelCollectCourse(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
