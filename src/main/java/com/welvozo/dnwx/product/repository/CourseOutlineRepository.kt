package com.welvozo.dnwx.product.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.ProductOutlineBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

class CourseOutlineRepository {
    /**
     * node_id is the only argument passed to getCourseDetail.
     */
    fun getCourseDetail2(node_id: String):i0<BaseBean<CourseDetailBean>>{
        return NetAppProvider.requestService2.getCourseDetail(node_id).a(SchedulerUtils.ioToMain())
    }

    /**
     * The service returns a MutableList, while showOutlines takes a nullable read-only List.
     */
    fun getOutlines(id:String):i0<BaseBean<MutableList<ProductOutlineBean>>>{
        return NetAppProvider.requestService2.getProductOutline(id).a(SchedulerUtils.ioToMain())
    }

}
