package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * Holds no state. Each call fetches the service from NetAppProvider anew.
 */
class HotTopicRepository {
    /**
     * Same request as CommunityRepository.loadHotTopics. type, page and size are passed unchecked.
     */
    fun loadHotTopics(page: Int, size: Int, type: Int): i0<BaseBean<HotTopicBean>> {
        return NetAppProvider.getRequestService2()
            .getHotTopicList(page, size, type)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes no paging arguments, so the whole plate list comes back in one response.
     */
    fun loadCommunityPlates(): i0<BaseBean<List<CommunityPlateBean>>> {
        return NetAppProvider.getRequestService2()
            .getCommunityPlateList()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
