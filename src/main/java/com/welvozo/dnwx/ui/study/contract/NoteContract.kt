package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

interface NoteContract {

  interface NotePresenter : BasePresenter2<NoteView> {
    /**
     * Adding a note and adding a question both key the text by node id. A note is sent as
     * note_content and a question as qa_content.
     */
    fun requestAddNote(node_id: String, note_content: String)

    fun requestAddQuiz(node_id: String, qa_content: String)
  }

  interface NoteView : LoadingView {
    fun addNoteSuccess(msg: String)

    fun deleteNoteSuccess(msg: String)

    fun showNoteMessage(msg: String)

    fun showError(msg: String, errorCode: Int)
  }
}
