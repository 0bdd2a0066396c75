/*
 * Used with compose so that a Single's work and its result run on the schedulers given.
 */
package com.welletec.baselibs.rx

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * Subscribes upstream on one scheduler and delivers the result on another.
 */
open class ThreadSwitchTransformer<T>(
    private val subscribeOn: Scheduler,
    private val observeOn: Scheduler
) : SingleTransformer<T, T> {

    /**
     * subscribeOn decides where the upstream starts, and observeOn moves only the result, for
     * example IO work then delivery on the main thread.
     */
    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream.subscribeOn(subscribeOn).observeOn(observeOn)
}
