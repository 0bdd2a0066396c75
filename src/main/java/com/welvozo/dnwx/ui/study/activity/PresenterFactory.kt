/*
 * Zero-argument function object returning a fresh StudyLBDetailPresenter on each invoke call.
 */
package com.welvozo.dnwx.ui.study.activity

import com.welvozo.dnwx.ui.study.mvp.presenter.StudyLBDetailPresenter

internal object PresenterFactory :
    () -> StudyLBDetailPresenter {
    override fun invoke() = StudyLBDetailPresenter()
}
