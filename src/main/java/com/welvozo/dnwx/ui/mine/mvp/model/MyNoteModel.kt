/*
 * Gives the note screens three network calls: deleting a note or listing notes from a RequestBody
 * the caller builds, and loading a course detail by node id.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Thin pass-through to NetAppProvider.requestService: each method forwards its argument unchanged
 * and applies SchedulerUtils.ioToMain(). Callers build the request body and handle the BaseBean
 * result.
 */
class MyNoteModel {

    fun deleteNote(requestBody: RequestBody): Single<BaseBean<Any>>{
        return NetAppProvider.requestService
            .deleteNote(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Any paging fields travel inside the caller's body, because this method adds nothing to it;
     * the BaseBean wraps the whole list.
     */
    fun fetchNoteList(requestBody: RequestBody): Single<BaseBean<List<MyNoteBean>>> {
        return NetAppProvider.requestService
            .getNotePageList(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * node_id is passed to getCourseDetail as given, and nothing here checks whether it is empty
     * or well formed.
     */
    fun fetchCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.requestService
            .getCourseDetail(node_id)
            .compose(SchedulerUtils.ioToMain())
    }

}
