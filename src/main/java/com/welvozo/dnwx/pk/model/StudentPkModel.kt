package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * Each fetch applies SchedulerUtils.ioToMain() itself, so callers receive a ready stream.
 */
class StudentPkModel {
    fun fetchStudentPkInfo(subject_id: String): i0<BaseBean<StudentPkInfoBean>> {
        return NetAppProvider.requestService.requestStudentPkInfo(subject_id)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * The payload is a bare Int count, not a bean.
     */
    fun fetchPkCount(subject_id: String): i0<BaseBean<Int>> {
        return NetAppProvider.requestService.requestPkCount(subject_id)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * Argument order matches the service call: subject_id, then page.
     */
    fun fetchSubjectList(
        subject_id: String, page: Int
    ): i0<BaseBean<SubjectListBean>> {
        return NetAppProvider.requestService
                .requestSubjectList(subject_id, page)
                .a(SchedulerUtils.ioToMain())
    }
}
