/*
 * Loads hot themes by type with paging, and the full list of community plates, each as a Single of
 * a BaseBean. Both methods fetch the service from NetAppProvider.getRequestService2() on every
 * call and compose the IoMainTransformerFactory transformer. loadCommunityPlates takes no paging
 * arguments and emits a whole list.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class HotTopicRepository {
    fun loadHotTopics(type: Int, page: Int, size: Int): Single<BaseBean<HotTopicBean>> {
        return NetAppProvider.getRequestService2()
            .getHotThemes(type, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun loadCommunityPlates(): Single<BaseBean<List<CommunityPlateBean>>> {
        return NetAppProvider.getRequestService2()
            .getPostPlates()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
