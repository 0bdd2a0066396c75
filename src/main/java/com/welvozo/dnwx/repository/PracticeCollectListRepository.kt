package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * 仓库类：章节练习试题页面
 */
class PracticeCollectListRepository {

    /**
     * 获取试题列表
     */
    fun loadCollectByPlate(page: Int, pageSize: Int, subject_id: String, plate: String): i0<BaseBean<SubjectListBean>> {
        // Calls getSubjectListByPlate; the collect plate query in PracticeCollectRepository is
        // getCollectSubjectListByPlate.
        return NetAppProvider.getRequestService2()
            .getSubjectListByPlate(page, pageSize, subject_id, plate)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadCollectListByPlate(page: Int, pageSize: Int, is_zj: Int, subject_id: String, plate: String, mode: Int): i0<BaseBean<SubjectListBean>> {
        // Argument order is page, pageSize, is_zj, subject_id, plate, mode, matching
        // getCollectListByPlate exactly.
        return NetAppProvider.getRequestService2()
            .getCollectListByPlate(page, pageSize, is_zj, subject_id, plate, mode)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取收藏信息
     */
    fun loadCollectDetail(subject_id: String): i0<BaseBean<PracticeCollectBean>> {
        // Same return type as PracticeCollectRepository.loadPracticeCollect, but through
        // getCollectDetail.
        return NetAppProvider.getRequestService2()
            .getCollectDetail(subject_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
