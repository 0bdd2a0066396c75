/*
 * Builds a new PracticeExamPresenter on every invoke, so it can be passed wherever a () ->
 * PracticeExamPresenter is expected.
 */
package com.welvozo.dnwx.ui.practice.fragment

import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter

/**
 * 核心功能：用于构建 PracticeExamPresenter 实例，通过 by 委托方式注入到 Fragment
 */
object PracticeTestPresenterFactory : () -> PracticeExamPresenter {
    override fun invoke(): PracticeExamPresenter {
        return PracticeExamPresenter()
    }
}
