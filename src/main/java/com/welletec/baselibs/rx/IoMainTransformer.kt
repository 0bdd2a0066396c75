/*
 * Passes the IO scheduler and the Android main-thread scheduler to ThreadSwitchTransformer, in
 * that order.
 */
package com.welletec.baselibs.rx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainTransformer<T>//IO线程执行任务, 主线程更新UI
    : ThreadSwitchTransformer<T>(Schedulers.io(), AndroidSchedulers.mainThread())
