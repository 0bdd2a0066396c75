/*
 * Pairs a note-list presenter, which loads notes by id, pages by number alone and deletes a list
 * of note ids, with a view receiving notes, appended pages, course detail, a delete message, and
 * completion, empty and error states.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean

interface NoteListContract {
    interface View2 : LoadingView {
        fun getNoteList(bean: List<MyNoteBean>)
        fun showCourseDetail(bean: CourseDetailBean?, type: Long)
        fun deleteNoteSuccess(msg: String)
        fun setLoadMore(bean: List<MyNoteBean>)
        fun setLoadComplete()
        fun freshEmpty()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestNoteList(id: String)
        fun requestNotePage( page:Int?)
        fun requestDeleteNote(note_ids: ArrayList<String>)
    }
}
