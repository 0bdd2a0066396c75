/*
 * Pairs a favorites presenter, filtered by type and grade strings, with a view for subject lists,
 * a PracticeCollectBean detail and errors.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean

interface PracticeFavoriteContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestFavorites(type: String, grade: String)
        /**
         * This is the paged form of requestFavorites; the page is its only extra argument.
         */
        fun requestFavoritesPage(type: String, grade: String, page: Int)
        fun requestFavoriteStatus(subject_id: String)
    }

    interface View2 : LoadingView {
        fun showFavoriteSubjects(bean: SubjectListBean)

        fun showFavoriteDetail(bean: PracticeCollectBean)

        fun showFavoriteList(data: SubjectListBean)

        fun showError(msg: String, errorCode: Int)
    }
}
