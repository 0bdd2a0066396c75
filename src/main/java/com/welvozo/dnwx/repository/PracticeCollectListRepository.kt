package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：章节练习试题页面
 */
class PracticeCollectListRepository {

    /**
     * 获取试题列表
     */
    fun loadCollectByPlate(page: Int, pageSize: Int, subject_id: String, plate: String): Single<BaseBean<SubjectListBean>> {
        // Calls getErrorAnalysisPageList; the collect plate query in PracticeCollectRepository is
        // getCollectAnalysisPageList.
        return NetAppProvider.getRequestService2()
            .getErrorAnalysisPageList(page, pageSize, subject_id, plate)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadCollectListByPlate(page: Int, pageSize: Int, is_zj: Int, subject_id: String, plate: String, mode: Int): Single<BaseBean<SubjectListBean>> {
        // Argument order is page, pageSize, is_zj, subject_id, plate, mode, matching
        // getErrorTopicPageListByPlate exactly.
        return NetAppProvider.getRequestService2()
            .getErrorTopicPageListByPlate(page, pageSize, is_zj, subject_id, plate, mode)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取收藏信息
     */
    fun loadCollectDetail(subject_id: String): Single<BaseBean<PracticeCollectBean>> {
        // Same return type as PracticeCollectRepository.loadPracticeCollect, but through
        // getMyErrorTopicList.
        return NetAppProvider.getRequestService2()
            .getMyErrorTopicList(subject_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
