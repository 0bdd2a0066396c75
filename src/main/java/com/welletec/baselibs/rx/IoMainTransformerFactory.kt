/*
 * Returns a new IoMainTransformer on each call, typed to the caller's stream.
 */
package com.welletec.baselibs.rx

/**
 * 线程切换工厂
 */
object IoMainTransformerFactory {

    fun <T> createTransformer(): IoMainTransformer<T> {
        return IoMainTransformer()
    }

}
