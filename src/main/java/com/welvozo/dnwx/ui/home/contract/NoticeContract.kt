/*
 * Defines the notice screen: NoticePresenter2 loads paged notices or the notice list and deletes
 * notices by id, and NoticeView receives lists, the count, a title, load-more and empty signals,
 * deletion results and errors.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.NoticeBean
import com.welvozo.dnwx.bean.NoticeNumBean

interface NoticeContract {
    interface NoticeView : LoadingView {

        fun showNotices(notices: List<NoticeBean>)

        fun showNoticeNum(noticeNum: NoticeNumBean)

        fun setLoadComplete()

        fun freshEmpty()

        fun setLoadMore(bean: List<NoticeBean>)

        fun showError(
                msg: String,
                errorCode: Int
        )

        fun showNoticeTitle(title: String)

        fun showNoticesDeleted(msg: String)

    }

    interface NoticePresenter2 : BasePresenter2<NoticeView> {

        fun requestNoticePage(page: Int?)

        fun requestNotices()

        /**
         * ids is a list, so one call can delete several notices.
         */
        fun deleteNotices(ids: ArrayList<String>)

    }
}
