/*
 * Wraps the app service's course detail and outline calls as Singles, each composed with
 * SchedulerUtils.ioToMain() before it is returned. Results stay inside the BaseBean wrapper,
 * leaving unpacking to the caller.
 */
package com.welvozo.dnwx.product.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.ProductOutlineBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class CourseOutlineRepository {
    /**
     * Passes node_id unchanged to the service, and the Single emits the BaseBean wrapper rather
     * than the bare CourseDetailBean.
     */
    fun getCourseDetail(node_id: String):Single<BaseBean<CourseDetailBean>>{
        return NetAppProvider.requestService2.getCourseDetail(node_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * showOutlines takes the nullable read-only List as the service returns it.
     */
    fun getOutlines(id:String):Single<BaseBean<List<ProductOutlineBean>>>{
        return NetAppProvider.requestService2.getProductOutline(id).compose(SchedulerUtils.ioToMain())
    }

}
