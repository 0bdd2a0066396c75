/*
 * Fetches two course category lists from separate service calls, each composed with
 * SchedulerUtils.ioToMain().
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class ProductTypeApi {

    /**
     * 获取课程分类列表
     */
    fun getProductTypes(): Single<BaseBean<List<ProductTypeBean>>> {
        return NetAppProvider.requestService.getFreeCourseProductCategories().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取推荐课程分类
     */
    fun getRecommendedProductTypes(): Single<BaseBean<List<ProductTypeBean>>> {
        // Passes null as the only argument to getProductSearchCategory, so that parameter must be
        // nullable in the service.
        return NetAppProvider.requestService.getProductSearchCategory(null).compose(SchedulerUtils.ioToMain())
    }
}
