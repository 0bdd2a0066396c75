/*
 * Function object returning a fresh PolyvDetailPresenter on each invocation; no instance is
 * cached.
 */
package com.welvozo.dnwx.ui.study.fragment

import com.easefun.polyv.livecloudclass.modules.detail.mvp.presenter.PolyvDetailPresenter

internal object DetailPresenterProvider : () -> PolyvDetailPresenter {
    override fun invoke(): PolyvDetailPresenter {
        return PolyvDetailPresenter()
    }
}
