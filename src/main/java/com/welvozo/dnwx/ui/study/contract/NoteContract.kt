package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

interface NoteContract {

  interface NotePresenter : BasePresenter2<NoteView> {
    /**
     * Adding and updating both key the note by node id. Only the parameter naming differs between
     * the two.
     */
    fun requestAddNote(node_id: String, note_content: String)

    fun requestUpdateNote(nodeId: String, content: String)
  }

  interface NoteView : LoadingView {
    fun addNoteSuccess(msg: String)

    fun deleteNoteSuccess(msg: String)

    fun showNoteMessage(msg: String)

    fun showError(msg: String, errorCode: Int)
  }
}
