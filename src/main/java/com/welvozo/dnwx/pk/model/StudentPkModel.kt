/*
 * Bundles three stateless calls for a subject: PK info, a PK state and a paged topic list. Each is
 * forwarded to NetAppProvider.requestService and passed through SchedulerUtils.ioToMain(). Nothing
 * is shared between them, so they can run independently and in any order.
 */
package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class StudentPkModel {
    fun fetchStudentPkInfo(subject_id: String): Single<BaseBean<StudentPkInfoBean>> {
        return NetAppProvider.requestService.getStudentPkInfo(subject_id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The payload is a bare Int state (0, 1 or 2), not a bean.
     */
    fun fetchPkState(subject_id: String): Single<BaseBean<Int>> {
        return NetAppProvider.requestService.getTopicPkState(subject_id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Despite its name, this fetches a page of PK paper topics through getPkPaperTopicList,
     * passing subject_id and page unchanged.
     */
    fun fetchSubjectList(
        subject_id: String, page: Int
    ): Single<BaseBean<SubjectListBean>> {
        return NetAppProvider.requestService
                .getPkPaperTopicList(subject_id, page)
                .compose(SchedulerUtils.ioToMain())
    }
}
