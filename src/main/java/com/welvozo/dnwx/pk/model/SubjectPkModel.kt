/*
 * Fetches student PK info by subject id through getStudentPkInfo, the same request
 * StudentPkModel.fetchStudentPkInfo makes, and returns the Single after SchedulerUtils.ioToMain().
 */
package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class SubjectPkModel {
    fun fetchStudentPkInfo(subject_id: String): Single<BaseBean<StudentPkInfoBean>> {
        return NetAppProvider.requestService.getStudentPkInfo(subject_id)
                .compose(SchedulerUtils.ioToMain())
    }
}
