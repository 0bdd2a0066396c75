package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * 仓库类：收藏页面
 */
class PracticeCollectRepository {

    /**
     * Returns a PracticeCollectBean for one subject, unlike the list calls below.
     */
    fun loadPracticeCollect(subject_id: String): i0<BaseBean<PracticeCollectBean>> {
        return NetAppProvider.getRequestService2()
            .getPracticeCollect(subject_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * is_zj is the extra filter over loadPracticeCollectByPlate, and the two use different
     * endpoints.
     */
    fun loadPracticeCollectList(page: Int, pageSize: Int, subject_id: String, plate: String, is_zj: Int): i0<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getCollectSubjectList(page, pageSize, subject_id, plate, is_zj)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same arguments as above minus is_zj, sent through getCollectSubjectListByPlate.
     */
    fun loadPracticeCollectByPlate(page: Int, pageSize: Int, subject_id: String, plate: String): i0<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getCollectSubjectListByPlate(page, pageSize, subject_id, plate)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
