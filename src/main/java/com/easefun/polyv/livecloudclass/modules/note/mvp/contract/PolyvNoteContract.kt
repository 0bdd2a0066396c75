/*
 * Defines the contract for a node's note list screen: the presenter loads pages of notes and adds,
 * edits or deletes notes, then answers through the view. First-page results go to getNoteList or
 * freshEmpty, and later pages go to setLoadMore. setLoadComplete signals that no more pages
 * follow, and failures go to showError with a code.
 */
package com.easefun.polyv.livecloudclass.modules.note.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean

interface PolyvNoteContract {
    interface View : LoadingView {
        /**
         * 获取笔记列表
         */
        fun getNoteList(bean: List<MyNoteBean>)

        /**
         * 添加笔记
         */
        fun addNoteSuccess(msg: String)

        /**
         * 编辑笔记
         */
        fun changeNoteSuccess(msg: String)

        /**
         * 删除笔记
         */
        fun deleteNoteSuccess(msg: String)

        /**
         * 失败
         */
        fun showError(msg: String, errorCode: Int)

        /**
         * 空页面
         */
        fun freshEmpty()

        /**
         * 加载更多
         */
        fun setLoadMore(bean: List<MyNoteBean>)

        /**
         * 加载完成
         */
        fun setLoadComplete()
    }

    /**
     * The page size is not a parameter here, because the presenter shown below fixes it at 20 per
     * page. A null page means continue from that presenter's own page counter.
     */
    interface Presenter : BasePresenter2<View> {

        /**
         * 获取笔记列表
         *  node_id： 节点id,
         *  page：页码
         *  limit：每页条数
         */
        fun requestNoteList(node_id: String, page: Int?)

        /**
         * 添加笔记
         *  node_id： 节点id,
         *  note_content： 笔记内容
         *  note_img：图片id
         */
        fun requestAddNote(imgs: ArrayList<String>?, map: HashMap<String, Any>)

        /**
         * 编辑笔记
         *  note_id： 笔记id
         *  note_content： 笔记内容
         */
        fun requestChangeNote(note_id: String, note_content: String)

        /**
         * 删除笔记
         *  note_ids： 笔记id数组
         */
        fun requestDeleteNote(node_id: ArrayList<String>)

    }
}
