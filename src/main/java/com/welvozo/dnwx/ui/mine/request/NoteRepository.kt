package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Thin pass-through to NetAppProvider.requestService: each method forwards its argument unchanged
 * and applies SchedulerUtils.ioToMain(). Callers build the request body and handle the BaseBean
 * result.
 */
class NoteRepository {

    fun deleteNote(requestBody: RequestBody): i0<BaseBean<Any>>{
        return NetAppProvider.requestService
            .deleteNote(requestBody)
            .a(SchedulerUtils.ioToMain())
    }

    fun fetchNoteList(requestBody: RequestBody): i0<BaseBean<List<MyNoteBean>>> {
        return NetAppProvider.requestService
            .getNoteList(requestBody)
            .a(SchedulerUtils.ioToMain())
    }

    fun fetchCourseDetail(node_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.requestService
            .getCourseDetail(node_id)
            .a(SchedulerUtils.ioToMain())
    }

}
