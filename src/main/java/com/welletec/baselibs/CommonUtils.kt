/*
 * Object-style shortcuts: a toast that ignores its context, and the MD5 digest from SignUtil.
 */
package com.welletec.baselibs

import com.welletec.baselibs.utils.ToastUtils

object CommonUtils {

    fun showToast(context: Any?, msg: String?) = ToastUtils.show(msg)

    fun encrypt(text: String): String = SignUtil.encrypt(text)
}
