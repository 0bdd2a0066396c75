/*
 * Declares the presenter and view pair for a chapter screen. Chapter detail by node and live
 * calendar lookups by date go out, and chapter lists, detail with a time value, calendar entries
 * and errors come back.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.ZBCalenderBean

interface ChapterContract {
  interface ChapterPresenter : BasePresenter2<ChapterView> {
    fun requestChapterDetail(node_id: String)

    fun requestCalendar(courseId:String?,nodeId:String?,year:Int,month:Int,day:Int)

    /**
     * This takes the same date fields as requestCalendar, plus a size.
     */
    fun requestCalendarPaged(courseId:String?,nodeId:String?,year:Int,month:Int,day:Int,size:Int)
  }

  interface ChapterView : LoadingView {
    fun showChapterList(list: List<ChapterList>)
    fun showChapterDetail(bean:CourseDetailBean?, time: Long)
    fun showCalendar(list: List<ZBCalenderBean>)

    fun showError(msg: String, errorCode: Int)
  }
}
