/*
 * ioToMain hands out a transformer from IoMainTransformerFactory, for composing onto a request.
 */
package com.welletec.baselibs.utils

import com.welletec.baselibs.rx.IoMainTransformer
import com.welletec.baselibs.rx.IoMainTransformerFactory

/**
 * Work on the IO pool, results on the main thread.
 */
object SchedulerUtils {

    fun <T> ioToMain(): IoMainTransformer<T> = IoMainTransformerFactory.createTransformer()
}
