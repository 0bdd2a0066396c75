package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

class SubjectPkModel {
    /**
     * This calls the same service method as StudentPkModel.fetchStudentPkInfo.
     */
    fun fetchStudentPkInfo(subject_id: String): i0<BaseBean<StudentPkInfoBean>> {
        return NetAppProvider.requestService.requestStudentPkInfo(subject_id)
                .a(SchedulerUtils.ioToMain())
    }
}
