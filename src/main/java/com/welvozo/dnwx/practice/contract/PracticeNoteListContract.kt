/*
 * Pairs a note presenter with a view. The presenter loads notes for a subject, pages a note list
 * by type and saves a note from a request body; the view shows, appends to, empties or closes the
 * list.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PracticeNote
import com.welvozo.dnwx.bean.SubjectListBean
import okhttp3.RequestBody

interface PracticeNoteListContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestNotes(subject_id: String)

        /**
         * The page is nullable, as in PkRecordContract.requestPkRecords.
         */
        fun requestNoteList(page: Int?, type: String)

        fun saveNote(requestBody: RequestBody)
    }

    interface View2 : LoadingView {
        fun showNoteSubjects(bean: SubjectListBean)

        fun deleteNoteSuccess(msg: String)

        fun freshEmpty()

        fun showNotes(notes: List<PracticeNote>)

        fun setLoadComplete()

        fun setLoadMore(bean: List<PracticeNote>)

        fun showError(msg: String, errorCode: Int)
    }
}
