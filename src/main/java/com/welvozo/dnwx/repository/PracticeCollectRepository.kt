/*
 * Fetches collected-question data for a subject from the request service: one summary call and two
 * paged question lists that differ in endpoint and in whether is_zj is sent. All three methods
 * forward their arguments unchanged and compose the returned Single with the
 * IoMainTransformerFactory transformer; the class holds no state.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：收藏页面
 */
class PracticeCollectRepository {

    /**
     * Returns the summary bean for subject_id from getMyCollectTopicList and takes no paging
     * arguments.
     */
    fun loadPracticeCollect(subject_id: String): Single<BaseBean<PracticeCollectBean>> {
        return NetAppProvider.getRequestService2()
            .getMyCollectTopicList(subject_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * is_zj is the last argument here, after plate, in the same position
     * getPaperCollectTopicPageList takes it.
     */
    fun loadPracticeCollectList(page: Int, pageSize: Int, subject_id: String, plate: String, is_zj: Int): Single<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getPaperCollectTopicPageList(page, pageSize, subject_id, plate, is_zj)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same arguments as above minus is_zj, sent through getCollectAnalysisPageList.
     */
    fun loadPracticeCollectByPlate(page: Int, pageSize: Int, subject_id: String, plate: String): Single<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getCollectAnalysisPageList(page, pageSize, subject_id, plate)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
