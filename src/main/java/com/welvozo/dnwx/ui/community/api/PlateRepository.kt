package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.SectionBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class PlateRepository {
    /**
     * Returns a single SectionBean, the type ForumRepository.fetchSections returns as a list.
     */
    fun fetchPlate(plateId: String): Single<BaseBean<SectionBean>> {
        return NetAppProvider.requestService2.getPlateInfo(plateId)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
