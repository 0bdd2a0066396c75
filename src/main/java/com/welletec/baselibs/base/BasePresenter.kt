/*
 * Base of the presenters. attachView must come before any request, and addSubscription registers
 * each request. detachView both drops the view and cancels whatever is still pending.
 */
package com.welletec.baselibs.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the attached view and the requests it started. detachView disposes those requests, so no
 * result reaches a view that has gone.
 */
open class BasePresenter<T : LoadingView> : BasePresenter2<T> {

    var mRootView: T? = null
        private set

    /**
     * Renamed on the JVM because its getter would otherwise clash with getView().
     */
    @get:JvmName("viewOrNull")
    val view: T?
        get() = mRootView

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(view: T) {
        mRootView = view
    }

    override fun detachView() {
        mRootView = null
        // clear rather than dispose, so the same container accepts new requests after the view
        // attaches again.
        compositeDisposable.clear()
    }

    fun getView(): T? = mRootView

    fun checkViewAttached() {
        // Throws when called before any attachView, or between detachView and the next attachView.
        if (mRootView == null) throw MvpViewNotAttachedException()
    }

    fun checkViewAttach() = checkViewAttached()

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun addDisposable(disposable: Disposable) = addSubscription(disposable)

    fun addSubscribe(disposable: Disposable) = addSubscription(disposable)

    class MvpViewNotAttachedException :
        RuntimeException("Call attachView before requesting data from the presenter")
}
