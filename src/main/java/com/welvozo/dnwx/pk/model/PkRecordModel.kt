/*
 * Fetches one page of a subject's PK records through getTopicPkRecord.
 */
package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.PkRecordBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class PkRecordModel {
    /**
     * The page is non-null here, unlike in PkRecordContract.requestPkRecords, so a presenter must
     * turn a null page into a number before calling this.
     */
    fun fetchPkRecords(subject_id: String, page: Int, pageSize: Int): Single<BaseBean<PkRecordBean>> {
        return NetAppProvider.requestService.getTopicPkRecord(subject_id, page, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }
}
