/*
 * Presenter contract pairing attachView with detachView for any LoadingView type V.
 */
package com.welletec.baselibs.base

interface BasePresenter2<in V : LoadingView> {

    fun attachView(view: V)
    fun detachView()

}
