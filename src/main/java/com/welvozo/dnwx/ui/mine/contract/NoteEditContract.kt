/*
 * Pairs a presenter that saves new content for a note id with a view that is told of success or of
 * an error with its code.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

interface NoteEditContract {
    interface View2 : LoadingView {
        fun changeNoteSuccess(msg: String)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestChangeNote(note_id: String, note_content: String)
    }
}
