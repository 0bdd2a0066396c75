/*
 * Defines the contract between a screen that posts a note or a question for one node and its
 * presenter. The presenter takes plain strings and answers through the view's success callbacks or
 * through showError with a message and code.
 */
package com.easefun.polyv.livecloudclass.modules.note.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

interface BaseEditContract {
    interface View : LoadingView {

        /**
         * 记录成功
         */
        fun addNoteSuccess(msg: String)

        /**
         * 提问成功
         */
        fun addQuizSuccess(meg: String)

        /**
         * 失败
         */
        fun showError(msg: String, errorCode: Int)

    }

    interface Presenter : BasePresenter2<View> {

        /**
         * 记录
         * node_id： 节点id,
         * note_content： 笔记内容
         */
        fun requestAddNote(node_id: String, note_content: String)

        /**
         * 提问
         * node_id： 节点id,
         * qa_content： 提问内容
         */
        fun requestAddQuiz(node_id: String, qa_content: String)

    }
}
