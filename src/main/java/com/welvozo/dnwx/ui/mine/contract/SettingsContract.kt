/*
 * Declares the settings contract: the view receives system settings, app edition data, a save
 * result or an error. These come from requestSystemSet, checkAppEdition and saveSettings.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.SystemSetBean

interface SettingsContract {

    interface View2 : LoadingView {
        fun showAppEdition(appEdition: AppEditionBean)
        fun showSystemSet(systemSet: SystemSetBean)
        fun showError(msg: String, errorCode: Int)
        fun showUpdateResult(result: String)
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestSystemSet()

        fun checkAppEdition()

        /**
         * The first toggle is a String and the other three are Boolean, so the positions cannot be
         * swapped freely.
         */
        fun saveSettings(
            toggle1: String,
            toggle2: Boolean,
            toggle3: Boolean,
            toggle4: Boolean
        )
    }
}
